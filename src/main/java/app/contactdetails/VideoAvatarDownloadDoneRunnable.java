/*
 * UI-thread completion step for VideoAvatarDownloadTask. It clears videoDownloading so later taps
 * use the local file when it exists, then reloads the thumbnail if the fragment is still attached.
 */
package app.contactdetails;

public class VideoAvatarDownloadDoneRunnable implements Runnable {
    public final VideoAvatarDownloadTask downloader;
    public final ContactDetailsDialogFragment fragment;

    public VideoAvatarDownloadDoneRunnable(VideoAvatarDownloadTask downloader, ContactDetailsDialogFragment fragment) {
        this.downloader = downloader;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        downloader.fragment.videoDownloading = false;
        if (fragment.isAdded()) {
            downloader.fragment.loadAvatar();
        }
    }
}
