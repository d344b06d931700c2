// Stand-in for org.webrtc.SoftwareVideoEncoderFactory of the project's WebRTC fork; nothing is encoded.
package org.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
}
