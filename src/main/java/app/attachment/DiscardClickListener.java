/*
 * Abandons the attachment session by deleting every attachment file, plus the thumbnail file for
 * mediaType 3, and then closing the activity.
 */
package app.attachment;

import android.view.View;

import java.io.File;

import unique.packagename.features.attachment.MultiAttachmentModel;
import unique.packagename.features.attachment.MultiAttachmentsActivity;

public class DiscardClickListener implements View.OnClickListener {

    public final MultiAttachmentsActivity activity;

    public DiscardClickListener(MultiAttachmentsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        for (MultiAttachmentModel model : activity.attachments) {
            new File(model.fileUri.getPath()).delete();
            if (model.mediaType == 3) {
                new File(model.thumbUri.getPath()).delete();
            }

        }
        // No result is set before finishing, so the caller receives the default cancelled result.
        activity.finish();
    }
}
