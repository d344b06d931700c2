/*
 * Applies the crop on the current page. It takes the cropped bitmap, shows it in place and
 * overwrites the attachment's own file with it as JPEG at quality 100. It then turns cropping off
 * and hides the crop bar. Save errors are only logged, and the view is updated either way.
 */
package app.attachment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.facebook.share.R;
import com.isseiaoki.simplecropview.CropImageView;

import java.io.FileOutputStream;
import java.io.IOException;

import app.util.StringHelpers;
import unique.packagename.features.attachment.MultiAttachmentsActivity;

public class CropSaveClickListener implements View.OnClickListener {
    public final MultiAttachmentsActivity activity;

    public CropSaveClickListener(MultiAttachmentsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        View vN = activity.viewPager.findViewWithTag(StringHelpers.newStringBuilder("PagerAdapterItem").append(activity.viewPager.getCurrentItem()).toString());
        if (vN != null) {
            CropImageView imgDisplay = (CropImageView) vN.findViewById(R.id.image);
            final Bitmap bitmap = imgDisplay.getCroppedBitmap();
            // The cropped result is displayed before it is saved, so the screen shows the crop
            // even if writing the file fails.
            imgDisplay.setImageBitmap(bitmap);
            Uri uri = activity.attachments.get(activity.viewPager.getCurrentItem()).fileUri;

            // Writing happens while holding the activity's monitor, so any other code
            // synchronizing on the same activity waits for the file to be complete.
            synchronized (activity) {
                FileOutputStream out = null;
                try {
                    // Opens the attachment's original path for writing, which replaces the
                    // uncropped file rather than creating a new one.
                    out = new FileOutputStream(uri.getPath());
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                } catch (Exception e) {
                    Log.e("MultiAttachmentActivity", "problem with saving bitmap", e);
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                        Log.e("MultiAttachmentActivity", "problem with saving bitmap", ex);
                    }
                }
            }
            // Reached whether or not the save succeeded, so the crop bar is always hidden
            // afterwards.
            imgDisplay.setCropEnabled(false);
            activity.cropBar.setVisibility(View.GONE);
        }
    }
}
