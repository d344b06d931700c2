package app.call.ui;

import unique.packagename.calling.CallActivity;

/**
 * Takes a video call off hold once its connection is the active one again.
 */
public class CallResumedTask implements Runnable {
    public final CallActivity activity;
    public final int callId;

    public CallResumedTask(CallActivity activity, int callId) {
        this.activity = activity;
        this.callId = callId;
    }

    @Override
    public void run() {
        activity.setCallHold(callId, false);
    }
}
