package app.call.ui;

import unique.packagename.calling.CallActivity;

/**
 * Starts the call's audio once its peer connection is up or the wait for it is over.
 */
public class CallStartRunnable implements Runnable {
    public final CallActivity activity;

    public CallStartRunnable(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.onCallStarted();
        }
    }
}
