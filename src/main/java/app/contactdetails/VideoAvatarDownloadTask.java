/*
 * Background job, started by the contact details dialog, that downloads a contact's video avatar.
 * It builds a multipart entity with the stored credentials and the URL avatar/video/<default phone
 * number>, then asks AvatarManager to fetch it. A result other than 2 deletes the file at
 * contact.firstName, so no partial file gets played. Completion is posted to the UI thread only
 * when the fragment is attached and has an activity.
 */
package app.contactdetails;

import java.io.File;

import android.app.Activity;

import org.apache.http.entity.mime.MultipartEntity;

import app.account2.SettingsManagerImpl;
import app.logging.AppLogger;

import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;

public class VideoAvatarDownloadTask implements Runnable {
    public final ContactDetailsDialogFragment fragment;

    public VideoAvatarDownloadTask(ContactDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AvatarManager manager = AvatarManager.getInstance();
        String virtualNumber = fragment.contact.getDefaultPhone().number;
        AppLogger.log.info("AvatarManager downloadVideoAvatar() started");
        MultipartEntity entity = new MultipartEntity();
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        // A failure to add credentials is only logged; the download is still attempted with
        // whatever the entity holds.
        try {
            manager.addCredentials(settings, entity);
        } catch (Exception e) {
            AppLogger.log.error(e);
        }
        StringBuilder url = new StringBuilder(VippieApplication.getAppState().buildUrl("avatar/video")).append("/")
                .append(virtualNumber);
        // Drop a partially written file when the download did not succeed
        if (manager.downloadAvatar(virtualNumber, AvatarManager.AvatarType.VIDEO, entity, url.toString(), true, false) != 2) {
            File file = new File(fragment.contact.firstName);
            if (file.exists()) {
                file.delete();
            }
        }
        if (fragment.isAdded()) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new VideoAvatarDownloadDoneRunnable(this, fragment));
            }
        }
    }
}
