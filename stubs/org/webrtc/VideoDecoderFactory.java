// Stand-in for org.webrtc.VideoDecoderFactory of the project's WebRTC fork; nothing is decoded.
package org.webrtc;

public interface VideoDecoderFactory {
}
