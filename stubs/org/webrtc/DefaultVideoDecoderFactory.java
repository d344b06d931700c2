// Stand-in for org.webrtc.DefaultVideoDecoderFactory of the project's WebRTC fork; nothing is decoded.
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
