/*
 * Scan completion callback that ignores the scanned path and URI.
 */
package app.util3;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

    @Override
    public void onScanCompleted(String s, Uri uri) {

    }
}
