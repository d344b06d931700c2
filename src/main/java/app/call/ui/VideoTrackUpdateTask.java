/*
 * Turns local video on or off in the first stream of the client's peer connection, and does
 * nothing when there is no connection. When video is added and a track already exists, the track
 * is enabled again; a re-INVITE offer with ICE restart is sent only if remote video had been
 * rejected. When no track exists, one is created from the capturer, added to the stream, and a
 * re-INVITE offer with ICE restart is sent. Removing video only disables the track, which stays in
 * the stream, and no new offer is made.
 */
package app.call.ui;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpSender;

import app.util.StringHelpers;

public class VideoTrackUpdateTask implements Runnable {
    public final PeerConnectionRTCClient client;
    public final boolean addVideo;

    public VideoTrackUpdateTask(PeerConnectionRTCClient client, boolean addVideo) {
        this.client = client;
        this.addVideo = addVideo;
    }

    @Override
    public void run() {
        if (client.peerConnection != null) {
            MediaStream lms = client.peerConnection.getFirstStream();

            if (addVideo) {

                if (lms.hasVideoTrack()) {

                    if (client.remoteVideoRejected) {
                        client.localVideoTrack.setEnabled(true);
                        client.peerConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);
                        MediaConstraints constraints = client.createSdpConstraints(true, true);
                        StringHelpers.addKeyValuePair("IceRestart", "true", constraints.mandatory);
                        client.peerConnection.createOffer(constraints);
                        // The flag is cleared after the offer, so a later enable only turns the
                        // track back on.
                        client.remoteVideoRejected = false;
                    } else {
                        client.localVideoTrack.setEnabled(true);
                    }
                } else {

                    lms.addTrack(client.createVideoTrack(client.videoCapturer));

                    // The call state is set to SENDING_REINVITE before the offer is created, so
                    // that the offer is marked as a re-INVITE.
                    client.peerConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);

                    // These constraints are kept on client.sdpConstraints, while the re-enable
                    // branch uses a local copy.
                    client.sdpConstraints = client.createSdpConstraints(true, true);
                    StringHelpers.addKeyValuePair("IceRestart", "true", client.sdpConstraints.mandatory);

                    for (RtpSender sender :
                            client.peerConnection.getSenders()) {
                        if (sender.track() != null) {
                            sender.track().kind().equals("video");
                        }
                    }

                    // The gathering state is reset to NEW before the offer that restarts ICE.
                    client.iceGatheringState = PeerConnection.IceGatheringState.NEW;

                    client.peerConnection.createOffer(client.sdpConstraints);

                }
            } else {
                if (lms.hasVideoTrack()) {
                    client.localVideoTrack.setEnabled(false);
                }

            }

        }
    }
}
