/*
 * Maps numeric attachment type codes to a Unicode emoji code point and a string resource, and
 * builds a display label of emoji, space and localized text for a code. The table is filled once
 * in a static block and is shared by all callers.
 */
package app.util3;

import android.content.Context;

import com.cloudphone.xwebphone.R;

import java.util.LinkedHashMap;

public final class AttachmentType {
    /**
     * Insertion-ordered, so iteration yields codes 1, 2, 4, 3, 6, 5 in the order they are put
     * below.
     */
    public static final LinkedHashMap<Integer, AttachmentType> TYPES;

    static {
        TYPES = new LinkedHashMap();
        TYPES.put(Integer.valueOf(1), new AttachmentType(128204, R.string.location_attachment));
        TYPES.put(Integer.valueOf(2), new AttachmentType(128247, R.string.image_attachment));
        TYPES.put(Integer.valueOf(4), new AttachmentType(127925, R.string.audio_attachment));
        TYPES.put(Integer.valueOf(3), new AttachmentType(128249, R.string.video_attachment));
        TYPES.put(Integer.valueOf(6), new AttachmentType(128196, R.string.notification_file_attachment));
        TYPES.put(Integer.valueOf(5), new AttachmentType(128100, R.string.notification_vcard_attachment));
    }

    public int emojiCodePoint;
    public int labelResId;

    public AttachmentType(int emojiCodePoint, int labelResId) {
        this.emojiCodePoint = emojiCodePoint;
        this.labelResId = labelResId;
    }

    public static String getAttachmentLabel(Context context, int type) {
        if (!TYPES.containsKey(Integer.valueOf(type))) {
            return null;
        }
        AttachmentType attachmentType = (AttachmentType) TYPES.get(Integer.valueOf(type));
        // Character.toChars yields a surrogate pair for code points above the Basic Multilingual
        // Plane, so the emoji stays whole; unknown codes returned null above.
        return new String(Character.toChars(attachmentType.emojiCodePoint)) + " " + context.getString(attachmentType.labelResId);
    }
}
