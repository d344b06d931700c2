/*
 * Starts an SDP offer on the client's peer connection. The constraints come from the video flag
 * and from whether the connection already has a video track. When restartIce is set, a mandatory
 * IceRestart=true pair is added.
 */
package app.call.ui;

import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;

import app.util.StringHelpers;

public class CreateOfferTask implements Runnable {
    public final PeerConnectionRTCClient connection;
    public final boolean withVideo;
    public final boolean restartIce;

    public CreateOfferTask(PeerConnectionRTCClient client, boolean video, boolean withIceRestart) {
        connection = client;
        withVideo = video;
        restartIce = withIceRestart;
    }

    @Override
    public void run() {
        PeerConnection peerConnection = connection.peerConnection;
        if (peerConnection != null) {
            MediaConstraints sdpConstraints = connection.createSdpConstraints(withVideo, peerConnection.hasVideoTrack());

            if (restartIce) {
                StringHelpers.addKeyValuePair("IceRestart", "true", sdpConstraints.mandatory);
            }

            connection.peerConnection.createOffer(sdpConstraints);
        } else {
            // With no peer connection yet, no offer is made; only offerPending is set to true.
            connection.offerPending = true;
        }
    }
}
