/*
 * Decides, after a successful app update lookup, whether to start the update flow. When the
 * returned info reports availability code 2, it asks the stored AppUpdateManager to start the flow
 * for a result on the Activity in the ActivityHolder. Any other code does nothing.
 */
package app.appupdate;

import android.content.IntentSender;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.tasks.OnSuccessListener;

public final class AppUpdateSuccessListener<ResultT> implements OnSuccessListener<AppUpdateInfo> {
    public final AppUpdateManager updateManager;
    public final ActivityHolder activityHolder;

    @Override
    public final void onSuccess(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == 2) {
            try {
                this.updateManager.startUpdateFlowForResult(appUpdateInfo, 1, this.activityHolder.activity, 1);
            } catch (IntentSender.SendIntentException e) {
                // onSuccess cannot throw a checked exception, so a failed intent send is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }

    public AppUpdateSuccessListener(ActivityHolder activityHolder, AppUpdateManager appUpdateManager) {
        this.activityHolder = activityHolder;
        this.updateManager = appUpdateManager;
    }
}
