package app.chat.attachment;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Keeps the row's progress bar visible only while a thumbnail loads. Complete, failed and
 * cancelled all hide it. The mediaEntry argument is not kept.
 */
public class ImageLoadListener implements d.g.a.b.r.a {
    public final MediaEntry.MediaViewHolder holder;

    public ImageLoadListener(MediaEntry mediaEntry, MediaEntry.MediaViewHolder holder){
        this.holder = holder;
    }

    // loading started
    @Override
    public void a(String imageUri, View view) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    // loading complete
    @Override
    public void b(String imageUri, View view, Bitmap loadedImage) {
        holder.progressBar.setVisibility(View.GONE);
    }

    // loading failed
    @Override
    public void c(String imageUri, View view, FailReason failReason) {
        holder.progressBar.setVisibility(View.GONE);
    }

    // loading cancelled
    @Override
    public void d(String imageUri, View view) {
        holder.progressBar.setVisibility(View.GONE);
    }

}
