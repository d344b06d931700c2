package app.contactinfo;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

/**
 * Load callbacks for the image loader; only b, which receives the bitmap, does any work.
 */
public class ImageLoadListener implements d.g.a.b.r.a {
    public final ImageZoomFragment fragment;

    public ImageLoadListener(ImageZoomFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void b(String imageUri, View view, Bitmap loadedImage) {
        ImageViewTouchBase image = fragment.imageView;

        FastBitmapDrawable bd = null;
        // A null bitmap clears the image; otherwise zoom is bounded between 1x and 10x.
        if (null != loadedImage) {
            bd = new FastBitmapDrawable(loadedImage);
            image.setImageDrawable(bd, null, 1.f, 10.f);
        } else {
            image.setImageDrawable(null, null, 1.f, 10.f);
        }
    }

    @Override
    public void c(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void d(String imageUri, View view) {

    }
}
