/*
 * Runs the picker action for one item when its row is tapped, working through the messages
 * fragment reached from the adapter's listener. The item type's ordinal chooses what to launch:
 * the media picker, the camera, the video camera, the map, the contact picker or a chooser for any
 * file. Each of these is started for a result with its own request code. The two camera actions
 * first check camera and storage permissions and request them if missing. The extra fragment is
 * dismissed after every ordinal, including those with no action.
 */
package app.messages.picker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.device.CommonUtils;

import app.events.ui.BaseMessagesFragment;
import app.events.ui.EventsOwnerHolder;

import unique.packagename.contacts.ContactsFragmentActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.features.geolocation.MapActivity;
import unique.packagename.messages.picker.MessageActionPickerItem;

public class PickerItemClickListener implements View.OnClickListener {
    public final MessageActionPickerItem item;
    public final MessageActionAdapter adapter;


    public PickerItemClickListener(MessageActionAdapter adapter, MessageActionPickerItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time; when it is null, no action runs and nothing is
        // dismissed.
        if (adapter.listener != null) {
            // Picker actions are carried out by the hosting messages fragment
            BaseMessagesFragment fragment = ((EventsOwnerHolder) adapter.listener).fragment;
            // Ordinal 0 and any ordinal above 6 fall through to default, which does nothing.
            switch (item.type.ordinal()) {
                case 1: {
                    new Intent();
                    try {
                        fragment.startActivityForResult(new Intent(fragment.getContext(), MediaPickerActivity.class), 3);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // If both permissions are granted, the camera opens; otherwise they are requested
                // with code 7, which sets this case apart from the video case's 8.
                case 2: {
                    String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    if (CommonUtils.hasPermissions(fragment.getActivity(), permissions)) {
                        fragment.openCamera();
                        break;
                    }
                    CommonUtils.requestPermissions(fragment.getActivity(), "We require Camera and Storage Permissions.", 7, permissions);
                    break;
                }
                case 3: {
                    String[] permissions = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
                    if (CommonUtils.hasPermissions(fragment.getActivity(), permissions)) {
                        fragment.openVideoCamera();
                        break;
                    }
                    CommonUtils.requestPermissions(fragment.getActivity(), "We require Camera and Storage Permissions.", 8, permissions);
                    break;
                }
                // The map is opened with "intent_markers" set to true and request code 8.
                case 4: {
                    Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
                    intent.putExtra("intent_markers", true);
                    fragment.startActivityForResult(intent, 8);
                    break;
                }
                case 5: {
                    // Opens contact picking in PICK_CONTACT_ID mode over all contacts, with
                    // request code 31.
                    Intent intent = ContactsFragmentActivity.createIntent(fragment.getContext(), ContactPickMode.PICK_CONTACT_ID,
                            ContactsFilter.ALL);
                    fragment.startActivityForResult(intent, 31);
                    break;
                }
                case 6: {
                    Intent intent = new Intent();
                    try {
                        intent.setType("*/*");
                        intent.setAction("android.intent.action.GET_CONTENT");
                        fragment.startActivityForResult(Intent.createChooser(intent, "Complete action using"), 32);
                    } catch (ActivityNotFoundException e) {
                        Log.e("BaseMessagesFragment", "", e);
                    }
                    break;
                }
                default:
                    break;
            }
            // Runs after every case, so the picker closes even when the tap only produced a
            // permission request.
            fragment.dismissExtraFragment();
        }

    }
}
