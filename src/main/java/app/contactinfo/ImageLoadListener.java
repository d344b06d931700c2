/*
 * Receives AppImageLoader callbacks for ImageZoomFragment. Only completion acts; the start,
 * failure and cancel callbacks do nothing, so a failed load leaves the view as it was.
 */
package app.contactinfo;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadListener implements ImageLoadingListener {
    public final ImageZoomFragment fragment;

    public ImageLoadListener(ImageZoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        ImageViewTouchBase image = fragment.imageView;

        FastBitmapDrawable bd = null;
        if (null != loadedImage) {
            bd = new FastBitmapDrawable(loadedImage);
            // The bitmap is wrapped as a FastBitmapDrawable and set with no matrix and zoom limits
            // of 1.0 to 10.0.
            image.setImageDrawable(bd, null, 1.f, 10.f);
        } else {
            // A null bitmap clears the view, keeping the same zoom limits.
            image.setImageDrawable(null, null, 1.f, 10.f);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
