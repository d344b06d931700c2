// Stand-in for org.webrtc.RtpTransceiver of the project's WebRTC fork.
package org.webrtc;

public class RtpTransceiver {
}
