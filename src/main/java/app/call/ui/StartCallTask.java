/*
 * Places an outgoing call to the stored SIP URI, with fixed leading arguments and the stored video
 * flag, but only when the activity already has a SIP client; otherwise nothing happens.
 */
package app.call.ui;

import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;

public class StartCallTask implements Runnable {

    public final CallActivity activity;
    public final SipUri uri;
    public final boolean video;

    public StartCallTask(CallActivity activity, SipUri uri, boolean video) {
        this.activity = activity;
        this.uri = uri;
        this.video = video;
    }

    @Override
    public void run() {
        if (this.activity.sipClient != null) {
            this.activity.makeCall(-1, this.uri, null, 1, this.video);
        }
    }
}
