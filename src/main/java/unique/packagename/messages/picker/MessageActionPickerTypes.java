/*
 * Lists the attachment menu actions, each pairing a string resource for its label with a drawable
 * resource for its icon.
 */
package unique.packagename.messages.picker;

import com.cloudphone.xwebphone.R;

public enum MessageActionPickerTypes {

    /**
     * MessageActionPickerItem parcels these by ordinal, so inserting or reordering constants
     * changes which type a stored ordinal maps to.
     */
    CAMERA(R.string.attachment_menu_camera, R.drawable.messages_camera),
    GALLERY(R.string.attachment_menu_gallery, R.drawable.messages_gallery),
    PHOTO(R.string.attachment_menu_camera_photo, R.drawable.messages_camera),
    VIDEO(R.string.attachment_menu_camera_video, R.drawable.messages_video),
    LOCATION(R.string.attachment_menu_location, R.drawable.messages_location),
    CONTACT(R.string.attachment_menu_contact, R.drawable.messages_share_contact),
    DOCUMENT(R.string.attachment_menu_document, R.drawable.messages_documents),
    /**
     * EMPTY uses a transparent background as its icon.
     */
    EMPTY(R.string.attachment_menu_empty, R.drawable.transparent_bg);


    public int idName;
    public int idIcon;

    MessageActionPickerTypes(int idName, int idIcon) {
        this.idName = idName;
        this.idIcon = idIcon;
    }
}
