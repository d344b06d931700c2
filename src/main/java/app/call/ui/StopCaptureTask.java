/*
 * Stops the client's video capturer once, then tells the SIP client, through its executor, that
 * video for the current call id is off.
 */
package app.call.ui;

import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.calling.SipRTCClient.VideoStateTask;

import org.webrtc.VideoCapturer;

import unique.packagename.calling.CallActivity;

public class StopCaptureTask implements Runnable {
    public final PeerConnectionRTCClient owner;

    public StopCaptureTask(PeerConnectionRTCClient client) {
        this.owner = client;
    }

    @Override
    public void run() {
        VideoCapturer capturer = this.owner.videoCapturer;
        // videoCapturerStopped makes repeat runs do nothing; it is set even when stopCapture is
        // interrupted, and in that case the SIP client is not notified.
        if (capturer != null && !this.owner.videoCapturerStopped) {
            try {
                capturer.stopCapture();
                PeerConnectionRTCClient.RtcEvents rtcEvents = this.owner.events;
                int callId = this.owner.peerConnection.getCallId();
                SipRTCClient sipClient = ((CallActivity) rtcEvents).sipClient;
                sipClient.executor.execute(new VideoStateTask(sipClient, callId, false));
            } catch (InterruptedException e) {
            }
            this.owner.videoCapturerStopped = true;
        }
    }
}
