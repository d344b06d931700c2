/*
 * Opens a dialog that lets the user pick where the next attachment comes from: image, video or
 * gallery. The choice is handed to an AttachmentSourceListener bound to the activity.
 */
package app.attachment;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.attachment.MultiAttachmentsActivity;

public class ImageSourceDialogClickListener implements View.OnClickListener {

    public final AttachmentThumbAdapter owner;

    public ImageSourceDialogClickListener(AttachmentThumbAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The adapter's host must be an ActivityHolder; any other ActivityHost implementation
        // would fail this cast.
        MultiAttachmentsActivity activity = ((ActivityHolder) owner.host).activity;
        final Context context = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.image_source_dialog));

        CharSequence[] list = {context.getString(R.string.image_attachment), context.getString(R.string.video_attachment), context.getString(R.string.gallery_attachment)};
        // The listener receives the tapped index in list order: 0 for image, 1 for video, 2 for
        // gallery.
        DialogInterface.OnClickListener listener = new AttachmentSourceListener(activity);
        builder.setItems(list, listener);
        builder.show();
    }
}
