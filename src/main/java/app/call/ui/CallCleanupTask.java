/*
 * Releases the activity's proximitySensorState and nulls it, so a repeat run skips the release,
 * then finishes the activity unless it is already finishing.
 */
package app.call.ui;

import unique.packagename.calling.CallActivity;

public class CallCleanupTask implements Runnable {
    public final CallActivity activity;

    public CallCleanupTask(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.proximitySensorState != null) {
            activity.proximitySensorState.release();
            activity.proximitySensorState = null;
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
