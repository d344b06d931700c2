package app.util3;

import android.graphics.Bitmap;

/**
 * Interface for passing back loaded bitmap.
 */
public interface BitmapCallback<T> {
    /**
     * ImageLoader calls this only with a non-null bitmap, passing back the key it loaded.
     */
    void onBitmapLoaded(T info, Bitmap bitmap);
}
