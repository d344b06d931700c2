// Stand-in for org.webrtc.SdpObserver of the project's WebRTC fork, which binds it to its
// connection and asks it for the runnable that hands the local description on.
package org.webrtc;

public interface SdpObserver {

    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);

    Runnable getRunnable();

    void setPeerConnection(PeerConnection peerConnection);
}
