/*
 * Polls every 100 ms, for at most 99 sleeps (about 9.9 s), until the activity's peer connection
 * exists, then posts CallStartRunnable to the UI thread whether or not the connection has
 * appeared.
 */
package app.call.ui;

import unique.packagename.calling.CallActivity;

public final class CallStartWaiter implements Runnable{

    public final CallActivity activity;

    public CallStartWaiter(CallActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void run() {
        for (int i = 1; i < 100 && activity.peerConnectionClient.peerConnection == null; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        activity.runOnUiThread(new CallStartRunnable(activity));
    }
}
