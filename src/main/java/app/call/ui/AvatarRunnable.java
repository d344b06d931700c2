package app.call.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Shows a loaded contact picture; runs on the UI thread.
 */
public class AvatarRunnable implements Runnable {
    public final ImageView view;
    public final Bitmap bitmap;

    public AvatarRunnable(ImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        view.setImageBitmap(bitmap);
    }
}
