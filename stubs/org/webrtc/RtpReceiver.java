// Stand-in for org.webrtc.RtpReceiver of the project's WebRTC fork.
package org.webrtc;

public class RtpReceiver {
}
