// Stand-in for org.webrtc.DefaultVideoEncoderFactory of the project's WebRTC fork; nothing is encoded.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
