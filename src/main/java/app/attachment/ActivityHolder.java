/*
 * Wraps a MultiAttachmentsActivity as an ActivityHost so thumbnail click listeners can cast the
 * host back and reach the activity.
 */
package app.attachment;

import unique.packagename.features.attachment.MultiAttachmentsActivity;

public class ActivityHolder implements MultiAttachmentsActivity.ActivityHost {
    public final MultiAttachmentsActivity activity;

    public ActivityHolder(MultiAttachmentsActivity activity) {

        this.activity = activity;
    }
}
