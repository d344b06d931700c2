/*
 * Turns a choice in an attachment-source dialog into an activity started for result on the owning
 * MultiAttachmentsActivity: item 0 starts still-image capture, item 1 starts video capture, and
 * item 2 opens MediaPickerActivity. For both captures, the output URI is first stored on the
 * activity (attachmentUri or videoAttachmentUri) and then passed as the output extra. The
 * activity's result handling can then find the captured file under the request code used here. Any
 * other item position does nothing.
 */
package app.attachment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import app.util.StringHelpers;
import unique.packagename.features.attachment.MultiAttachmentsActivity;
import unique.packagename.features.gallery.MediaPickerActivity;
import unique.packagename.util.StorageUtils;

public class AttachmentSourceListener implements DialogInterface.OnClickListener {
    public final MultiAttachmentsActivity activity;

    public AttachmentSourceListener(MultiAttachmentsActivity multiAttachmentsActivity) {
        this.activity = multiAttachmentsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // which is the position of the tapped item in the dialog's list.
        if (which == 0) {
            MultiAttachmentsActivity multiAttachmentsActivity = this.activity;
            Objects.requireNonNull(multiAttachmentsActivity);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The image always goes to the same fixed file name in external storage, so each new
            // capture overwrites the previous one.
            multiAttachmentsActivity.attachmentUri = FileProvider.getUriForFile(multiAttachmentsActivity, "com.cloudphone.xwebphone.provider", new File(Environment.getExternalStorageDirectory(), "tmp_sms_img.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, multiAttachmentsActivity.attachmentUri);
            try {
                multiAttachmentsActivity.startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException e) {
                Log.e("MultiAttachmentActivity", " error with start camera intent", e);
            }
        } else if (which == 1) {
            MultiAttachmentsActivity multiAttachmentsActivity = this.activity;
            Objects.requireNonNull(multiAttachmentsActivity);
            Uri uri = null;
            if (Environment.getExternalStorageState() != null) {
                File attachmentsDir = new File(StorageUtils.getHiddenStoragePath("attachments/"));
                // If the directory neither exists nor can be created, uri stays null, and that
                // null is still stored on the activity and sent as the output extra.
                if (attachmentsDir.exists() || attachmentsDir.mkdirs()) {
                    // The name is VID_ plus the current time in yyyyMMdd_HHmmss form plus .mp4, so
                    // captures at least a second apart get distinct files.
                    uri = FileProvider.getUriForFile(multiAttachmentsActivity, "com.cloudphone.xwebphone.provider", new File(attachmentsDir, StringHelpers.concatThreeStrings("VID_", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), ".mp4")));
                }
            }
            multiAttachmentsActivity.videoAttachmentUri = uri;
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // EXTRA_DURATION_LIMIT is in seconds, so the camera app is asked to stop after 10
            // seconds.
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, multiAttachmentsActivity.videoAttachmentUri);
            try {
                multiAttachmentsActivity.startActivityForResult(intent, 5);
            } catch (ActivityNotFoundException e) {
                Log.e("MultiAttachmentActivity", " error with start video intent", e);
            }
        } else if (which == 2) {
            MultiAttachmentsActivity multiAttachmentsActivity = this.activity;
            Objects.requireNonNull(multiAttachmentsActivity);
            try {
                Intent intent = new Intent(multiAttachmentsActivity, MediaPickerActivity.class);
                if (multiAttachmentsActivity.adapter != null) {
                    Bundle bundle = new Bundle();
                    // The picker may add only as many items as keep the total at nine. For
                    // example, with 3 attachments already in the adapter it gets max_items 6.
                    // Without an adapter, no limit is passed at all.
                    bundle.putInt("max_items", 9 - multiAttachmentsActivity.adapter.attachments.size());
                    intent.putExtras(bundle);
                }
                multiAttachmentsActivity.startActivityForResult(intent, 4);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
