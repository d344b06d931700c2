/*
 * Same behavior as CallActivityRunner: each run calls refreshCallView on the stored CallActivity.
 */
package app.call.ui;

import unique.packagename.calling.CallActivity;

public class CallActivityRunnerAlt implements Runnable {
    public final CallActivity activity;

    public CallActivityRunnerAlt(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshCallView();
    }
}
