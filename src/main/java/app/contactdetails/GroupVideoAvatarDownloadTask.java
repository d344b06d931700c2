/*
 * Background job that downloads a group chat's video avatar through AvatarManager, keyed by the
 * thread's virtual number. When the download call does not return 2, the file at the thread's
 * avatar URL is deleted, so the play listener streams instead. If the fragment is still attached,
 * completion goes to GroupVideoAvatarDoneRunnable on the UI thread.
 */
package app.contactdetails;

import java.io.File;

import unique.packagename.features.avatar.AvatarManager;

public class GroupVideoAvatarDownloadTask implements Runnable {
    public final GroupChatInfoFragment fragment;

    public GroupVideoAvatarDownloadTask(GroupChatInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AvatarManager manager = AvatarManager.getInstance();
        String virtualNumber = fragment.thread.getVirtualNumber();
        // Drop a partially written file when the download did not succeed
        if (manager.downloadGroupAvatar(virtualNumber, AvatarManager.AvatarType.GROUP_VIDEO, "video") != 2) {
            File file = new File(fragment.thread.getAvatarUrl());
            if (file.exists()) {
                file.delete();
            }
        }
        if (fragment.isAdded()) {
            fragment.getActivity().runOnUiThread(new GroupVideoAvatarDoneRunnable(this, fragment));
        }
    }
}
