/*
 * Ties a media row's progress bar to a Universal Image Loader request. The bar appears when
 * loading starts and is hidden on completion, failure or cancellation, so each outcome that ends a
 * request leaves the spinner off. The MediaEntry argument is not kept; only the view holder is.
 */
package app.chat.attachment;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadListener implements ImageLoadingListener {
    public final MediaEntry.MediaViewHolder holder;

    public ImageLoadListener(MediaEntry mediaEntry, MediaEntry.MediaViewHolder holder){
        this.holder = holder;
    }

    // loading started
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    // loading complete
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.progressBar.setVisibility(View.GONE);
    }

    // loading failed
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        holder.progressBar.setVisibility(View.GONE);
    }

    // loading cancelled
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        holder.progressBar.setVisibility(View.GONE);
    }

}
