// Stand-in for org.webrtc.SoftwareVideoDecoderFactory of the project's WebRTC fork; nothing is decoded.
package org.webrtc;

public class SoftwareVideoDecoderFactory implements VideoDecoderFactory {
}
