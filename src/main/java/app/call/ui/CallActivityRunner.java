/*
 * Runnable that calls refreshCallView on the stored CallActivity each time it runs.
 */
package app.call.ui;

import unique.packagename.calling.CallActivity;

public class CallActivityRunner implements Runnable {
    public final CallActivity activity;

    public CallActivityRunner(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.refreshCallView();
    }
}
