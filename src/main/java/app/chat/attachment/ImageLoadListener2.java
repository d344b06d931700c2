/*
 * Links the image loader's callbacks for one image row to that row's loading bar. The holder is
 * fixed at construction, so each listener instance drives exactly one holder's bar.
 */
package app.chat.attachment;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the holder's loading bar in onLoadingStarted and hides it in onLoadingCancelled,
 * onLoadingComplete and onLoadingFailed. Any of those three ends the loading state.
 */
public class ImageLoadListener2 implements ImageLoadingListener {
    /**
     * Its loadingBar must be set before any callback fires, or the visibility calls throw
     * NullPointerException.
     */
    public final ImageAttachmentBinder.ImageViewHolder holder;

    public ImageLoadListener2(final ImageAttachmentBinder binder,
                              final ImageAttachmentBinder.ImageViewHolder imageHolder) {
        holder = imageHolder;
    }

    @Override
    public void onLoadingCancelled(final String imageUri, final View view) {
        holder.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view,
                                  final Bitmap loadedImage) {
        holder.loadingBar.setVisibility(View.GONE);

    }

    @Override
    public void onLoadingFailed(final String imageUri, final View view,
                                final FailReason failReason) {
        holder.loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingStarted(final String imageUri, final View view) {
        // This is the only callback that shows the bar. If the loader never reports completion,
        // failure or cancellation, the bar stays visible.
        holder.loadingBar.setVisibility(View.VISIBLE);
    }
}
