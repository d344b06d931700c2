/*
 * Starts the thumbnail sender on a new background thread, then reports RESULT_OK and closes the
 * activity without waiting for sending to finish.
 */
package app.attachment;

import android.app.Activity;
import android.view.View;

import unique.packagename.features.attachment.MultiAttachmentsActivity;

public class SendClickListener implements View.OnClickListener {

    public final MultiAttachmentsActivity activity;

    public SendClickListener(MultiAttachmentsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new Thread(new AttachmentThumbnailSender(activity)).start();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
