package app.call.ui;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpSender;

import app.util.StringHelpers;

public class VideoTrackUpdateTask implements Runnable {
    public final PeerConnectionRTCClient call;
    public final boolean addVideo;

    public VideoTrackUpdateTask(PeerConnectionRTCClient peerConnectionRTCClient, boolean addTrue) {
        call = peerConnectionRTCClient;
        addVideo = addTrue;
    }

    @Override
    public void run() {
        // Without a peer connection this task does nothing.
        if (call.peerConnection != null) {
            MediaStream lms = call.peerConnection.getFirstStream();

            if (addVideo) {

                // An existing track is only re-enabled. An ICE-restart offer is sent only when
                // remote video was rejected earlier, and that flag is then cleared.
                if (lms.hasVideoTrack()) {

                    if (call.remoteVideoRejected) {
                        call.localVideoTrack.setEnabled(true);
                        call.peerConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);
                        MediaConstraints constraints = call.createSdpConstraints(true, true);
                        StringHelpers.addKeyValuePair("IceRestart", "true", constraints.mandatory);
                        call.peerConnection.createOffer(constraints);
                        call.remoteVideoRejected = false;
                    } else {
                        call.localVideoTrack.setEnabled(true);
                    }
                } else {

                    // With no video track yet, one is created from videoCapturer, and an offer
                    // with video and an ICE restart follows.
                    lms.addTrack(call.createVideoTrack(call.videoCapturer));

                    call.peerConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);

                    // These constraints are kept on call.sdpConstraints, while the re-enable
                    // branch uses a local copy.
                    call.sdpConstraints = call.createSdpConstraints(true, true);
                    StringHelpers.addKeyValuePair("IceRestart", "true", call.sdpConstraints.mandatory);

                    for (RtpSender sender :
                            call.peerConnection.getSenders()) {
                        if (sender.track() != null) {
                            sender.track().kind().equals("video");
                        }
                    }

                    // Gathering state goes back to NEW before the offer, because the ICE restart
                    // gathers candidates again.
                    call.iceGatheringState = PeerConnection.IceGatheringState.NEW;

                    call.peerConnection.createOffer(call.sdpConstraints);

                }
            } else {
                // Turning video off only disables the local track. The track stays in the stream
                // and no offer is sent.
                if (lms.hasVideoTrack()) {
                    call.localVideoTrack.setEnabled(false);
                }

            }

        }
    }
}
