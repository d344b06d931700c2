// Stand-in for org.webrtc.VideoEncoderFactory of the project's WebRTC fork; nothing is encoded.
package org.webrtc;

public interface VideoEncoderFactory {
}
