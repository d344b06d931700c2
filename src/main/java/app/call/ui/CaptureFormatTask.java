/*
 * Applies the stored width, height and frame rate to the owner's video source through
 * adaptOutputFormat. It returns without changes when the capturer or the source is null, and logs
 * only for a missing capturer.
 */
package app.call.ui;

import android.util.Log;

public class CaptureFormatTask implements Runnable {
	public final int width;
	public final int height;
	public final int frameRate;
	public final PeerConnectionRTCClient owner;

	public CaptureFormatTask(PeerConnectionRTCClient owner, int width, int height, int frameRate) {
		this.owner = owner;
		this.width = width;
		this.height = height;
		this.frameRate = frameRate;
	}

	@Override
	public void run() {
		if (owner.videoCapturer == null) {
			Log.e("PCRTCClient", "Failed to change capture format. Video: . Error : " + false);
			return;
		}
		if ((owner.videoSource) == null) {
			return;
		}
		(owner.videoSource).adaptOutputFormat(this.width, this.height, this.frameRate);
	}

}
