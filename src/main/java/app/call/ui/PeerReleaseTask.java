/*
 * Tears down the WebRTC resources held by the owner client and nulls each field, so tasks that
 * check for null, such as CaptureFormatTask, return early afterwards. statsTimer and eglBase are
 * used without null checks, so both must be set. A second run throws at the requireNonNull check,
 * because events is null by then.
 */
package app.call.ui;

import java.util.Objects;

import unique.packagename.calling.CallActivity;

public class PeerReleaseTask implements Runnable {
	public final PeerConnectionRTCClient owner;

	public PeerReleaseTask(PeerConnectionRTCClient owner) {
		this.owner = owner;
	}

	@Override
    public void run() {
        // The AEC dump is stopped while the factory still exists. The factory itself is disposed
        // only after the connections, sources and capturer.
        if (owner.factory != null && owner.config.recordAecDump) {
        	owner.factory.stopAecDump();
        }
        (owner.statsTimer).cancel();
        if (owner.dataChannel != null) {
        	owner.dataChannel.dispose();
        	owner.dataChannel = null;
        }
        if ((owner.peerConnection) != null) {
        	owner.peerConnection.dispose();
        	owner.peerConnection = null;
        }
        if ((owner.standbyConnection) != null) {
        	owner.standbyConnection.dispose();
        	owner.standbyConnection = null;
        }
        if ((owner.audioSource) != null) {
        	owner.audioSource.dispose();
        	owner.audioSource = null;
        }
        // Capture is stopped before the capturer is disposed, and videoCapturerStopped records
        // that.
        if ((owner.videoCapturer) != null) {
            try {
                if (false) throw new InterruptedException();
                owner.videoCapturer.stopCapture();
            }
            catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
            owner.videoCapturerStopped = true;
            (owner.videoCapturer).dispose();
            owner.videoCapturer = null;
        }
        if ((owner.videoSource) != null) {
            (owner.videoSource).dispose();
            owner.videoSource = null;
        }
        owner.localSink = null;
        owner.remoteSinks = null;
        if ((owner.factory) != null) {
        	owner.factory.dispose();
        	owner.factory = null;
        }
        if ((owner.surfaceTextureHelper) != null) {
        	owner.surfaceTextureHelper.dispose();
        	owner.surfaceTextureHelper = null;
        }
        (owner.eglBase).release();
        Objects.requireNonNull((CallActivity) owner.events);
        owner.events = null;
   }
}
