/*
 * Avatar listener for the profile screen. On an avatar error it posts refreshAvatar to the
 * activity's message handler, so the redraw runs on that handler's thread; a ready avatar is
 * ignored.
 */
package app.profile;

import app.avatar.AvatarListener;
import unique.packagename.features.profile.MyProfileActivity;

public class ProfileRefreshCallback implements AvatarListener {
    public final MyProfileActivity activity;

    public ProfileRefreshCallback(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvatarError() {
        // propagate to ui
        activity.messageHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.refreshAvatar();
            }
        });
    }

    @Override
    public void onAvatarReady(String avatarPath) {
    }
}
