/*
 * Opens a viewer's video file in an external player. The file is shared through a FileProvider
 * content URI with read access granted. Nothing happens if the file is missing or unreadable.
 */
package app.attachment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

public class VideoOpenClickListener implements View.OnClickListener {
    public final MediaViewerPagerAdapter activityHost;
    public final File file;

    public VideoOpenClickListener(MediaViewerPagerAdapter activityHost, File file) {

        this.activityHost = activityHost;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        if (file.exists() && file.canRead()) {
            Uri uri = FileProvider.getUriForFile(activityHost.context, "com.cloudphone.xwebphone.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is set because the adapter's Context need not be an Activity, and starting
            // an activity from a non-Activity context requires this flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activityHost.context.startActivity(intent);
        }
    }
}
