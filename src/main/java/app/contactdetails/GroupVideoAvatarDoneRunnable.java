/*
 * Runs on the UI thread after a group video avatar download. It clears the fragment's downloading
 * flag, then reloads the avatar only if the fragment is still attached.
 */
package app.contactdetails;

public class GroupVideoAvatarDoneRunnable implements Runnable {
    public final GroupVideoAvatarDownloadTask task;
    public final GroupChatInfoFragment fragment;

    public GroupVideoAvatarDoneRunnable(GroupVideoAvatarDownloadTask task, GroupChatInfoFragment fragment) {
        this.task = task;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        task.fragment.videoDownloading = false;
        if (fragment.isAdded()) {
            task.fragment.loadAvatar();
        }
    }
}
