// Stand-in for org.webrtc.IceCandidate of the project's WebRTC fork; with no network none is found.
package org.webrtc;

public class IceCandidate {
}
