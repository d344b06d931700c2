// Stand-in for org.webrtc.RendererCommon of the project's WebRTC fork (its scaling types).
package org.webrtc;

public class RendererCommon {

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }
}
