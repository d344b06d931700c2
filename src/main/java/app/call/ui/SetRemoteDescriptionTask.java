/*
 * Applies a remote SDP to the peer connection of one call id, deciding first whether it starts a
 * new session or requires rebuilding the connection. A remote offer whose audio fingerprint
 * differs from the current remote description goes to the activity's UI thread instead. Otherwise
 * crypto lines are filtered out and lite ICE candidates are added when none are present. A missing
 * fingerprint can make it dispose the connection and set a fresh unencrypted local offer.
 * Afterwards it may reinvite, create an answer, and update the remote-video state from the video
 * port.
 */
package app.call.ui;

import android.util.Log;

import org.webrtc.MediaConstraints;
import org.webrtc.MediaSdp;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

import app.account2.SettingsManagerImpl;
import app.util.StringHelpers;
import app.sip.callcontrol.PeerConfig;
import unique.packagename.calling.CallActivity;

public class SetRemoteDescriptionTask implements Runnable {
    public final PeerConnectionRTCClient owner;
    public final SessionDescriptionParser sdpParser;
    public final int callId;
    /**
     * When true and the SDP is an offer, an answer is created after the remote description is
     * handled.
     */
    public final boolean createAnswer;

    public SetRemoteDescriptionTask(PeerConnectionRTCClient client, SessionDescriptionParser parser, int callId, boolean createAnswer) {
        this.owner = client;
        this.sdpParser = parser;
        this.callId = callId;
        this.createAnswer = createAnswer;
    }

    @Override
    public void run() {
        Log.e("TESTY", StringHelpers.newStringBuilder("setRemoteDescription peerconnectionclient ").append(this.sdpParser.getType()).toString());
        PeerConnection peerConnection = this.owner.findConnection(this.callId);
        // An unknown call id leaves nothing to apply, so the task ends without changing any state.
        if (peerConnection == null) {
            return;
        }
        // A remote offer whose audio fingerprint differs from the current one starts a new SDP session
        boolean isNewSdpSession = false;
        SessionDescription remoteDescription = peerConnection.getRemoteDescription();
        // Only a connection that already holds a remote description can start a new session; the
        // first description always goes through.
        if (remoteDescription != null) {
            MediaSdp remoteSdpAudio = SessionDescriptionParser.parseSdp(remoteDescription.description).getAudioSdp();
            // A missing audio section maps to the same fallback on both sides, so two SDPs without
            // audio compare equal.
            String remoteFingerprint = remoteSdpAudio != null ? remoteSdpAudio.getFingerprint() : "";
            MediaSdp newSdpAudio = this.sdpParser.getAudioSdp();
            if (!remoteFingerprint.equals(newSdpAudio != null ? newSdpAudio.getFingerprint() : "")
                    && this.sdpParser.getType() == SessionDescription.Type.OFFER) {
                this.sdpParser.getDescription();
                // The events sink is used as the CallActivity so that the new-session handling
                // runs on its UI thread.
                CallActivity activity = (CallActivity) this.owner.events;
                activity.runOnUiThread(new NewSessionOfferTask(activity, this.callId, this.sdpParser));
                isNewSdpSession = true;
            }
        }
        // A new session stops here: this SDP is neither filtered nor applied to the current
        // connection.
        if (isNewSdpSession) {
            Log.e("TESTY", "setRemoteDescription isNewSdpSession");
            return;
        }
        // Filters are only queued on fb and take effect at fb.build(); the checks below read the
        // unfiltered description.
        SessionDescriptionParser.FilterBuilder fb = this.sdpParser.getFilterBuilder();
        SessionDescription sdp = this.sdpParser.getDescription();
        if (sdp.description.contains("a=crypto")) {
            fb.addFilterOutAttr("crypto");
        }
        // With no candidates in the SDP, a marker line is appended (relay when TURN is forced,
        // otherwise fake), and lite candidates are added for each media filter present, using that
        // section's port and the connection line.
        if (!sdp.description.contains("a=candidate")) {
            if (SettingsManagerImpl.getInstance().isForcedTurn()) {
                fb.append("a=ice-relay");
            } else {
                fb.append("a=ice-fake");
            }
            if (fb.getAudioFilter() != null) {
                this.owner.appendLiteIceCandidates("audio", fb.getAudioFilter(), this.sdpParser.getAudioSdp().getPort(), this.sdpParser.getConnection());
            }
            if (fb.getVideoFilter() != null) {
                this.owner.appendLiteIceCandidates("video", fb.getVideoFilter(), this.sdpParser.getVideoSdp().getPort(), this.sdpParser.getConnection());
            }
            // For call type 2, the first candidate-less SDP moves retryCount from 0 to 1, which
            // arms the single reinvite at the end of run.
            if (this.owner.callConfig.type == 2) {
                if (this.owner.retryCount == 0) {
                    this.owner.retryCount = 1;
                }
            }
        }
        boolean droppedFingerprint;
        // An SDP with a fingerprint clears the noFingerprint marker and skips both rebuild paths.
        if (sdp.description.contains("a=fingerprint")) {
            peerConnection.removeParameter("noFingerprint");
            droppedFingerprint = false;
        } else {
            SessionDescription localDescription = peerConnection.getLocalDescription();
            // The initial-offer path is entered when our local description had a fingerprint, the
            // remote one has none, and encryption is not disabled on the connection.
            if (localDescription != null && localDescription.description.contains("fingerprint")
                    && !sdp.description.contains("fingerprint") && !peerConnection.isDisableEncrypter()) {
                this.owner.isInitialOffer = true;
            }
            peerConnection.putParameter("noFingerprint", null);
            boolean initialOffer = this.owner.isInitialOffer;
            if (initialOffer) {
                PeerConfig peerConfig = this.owner.callConfig;
                // Non-secure type 1 calls rebuild the connection: the old local SDP becomes an
                // offer queued for fingerprint removal, then the old connection is disposed and
                // replaced by a new one with a fresh local stream.
                if (peerConfig.type == 1 && !peerConfig.secure) {
                    SessionDescriptionParser newSdpParser = SessionDescriptionParser.parseSdp(peerConnection.getLocalDescription().description);
                    SessionDescription.Type offerType = SessionDescription.Type.OFFER;
                    newSdpParser.setType(offerType);
                    SessionDescriptionParser.FilterBuilder newFb = newSdpParser.getFilterBuilder();
                    if (newSdpParser.getDescription().description.contains("a=fingerprint")) {
                        newFb.addFilterOutAttr("fingerprint");
                    }
                    newFb.build();
                    peerConnection.getLocalDescription();
                    // The call id is read before dispose so it can be reassigned to the
                    // replacement connection.
                    int savedCallId = this.owner.getCallId();
                    if (peerConnection.hasAnyStreams()) {
                        peerConnection.removeStream(peerConnection.getFirstStream());
                    }
                    peerConnection.dispose();
                    // The replacement starts in state NOTIHNG with offer constraints for the
                    // configured video flag; the type 2 branch below starts in PUSH instead.
                    this.owner.peerConnection = this.owner.factory.createPeerConnection(this.owner.rtcConfig, this.owner.createSdpConstraints(true, this.owner.callConfig.video), this.owner.new PeerConnectionObserver(), this.owner.new LocalSdpObserver(), PeerConnection.CallState.NOTIHNG, true, null);
                    MediaStream stream = this.owner.factory.createLocalMediaStream("ARDAMS");
                    if (this.owner.callConfig.video) {
                        stream.addTrack(this.owner.createVideoTrack(this.owner.videoCapturer));
                    }
                    // Cleared so that a later run does not rebuild again or reach the reinvite
                    // checks below.
                    this.owner.isInitialOffer = false;
                    stream.addTrack(this.owner.createAudioTrack());
                    this.owner.peerConnection.addStream(stream);
                    this.owner.assignCallId(savedCallId);
                    this.owner.iceGatheringState = PeerConnection.IceGatheringState.NEW;
                    newFb.build();
                    // The remote SDP is only stored on the client here; it is not set on the new
                    // connection.
                    this.owner.sessionDescription = this.sdpParser.getModifiedDescription();
                    StringHelpers.newStringBuilder("Set remote SDP 1").append(this.owner.sessionDescription.type).append(" [callId:").append(savedCallId).append("] sdp:").append(this.owner.sessionDescription.description).toString();
                    // The local offer is reparsed from the already stripped SDP, and any
                    // fingerprint is stripped again before it is set.
                    SessionDescriptionParser localParser = SessionDescriptionParser.parseSdp(newSdpParser.getModifiedDescription().description);
                    localParser.setType(offerType);
                    SessionDescriptionParser.FilterBuilder fb2 = localParser.getFilterBuilder();
                    if (localParser.getDescription().description.contains("a=fingerprint")) {
                        fb2.addFilterOutAttr("fingerprint");
                    }
                    fb2.build();
                    // The flag is raised before setLocalDescription, and the task returns without
                    // setting any remote description.
                    this.owner.isLocalSdpSet = true;
                    this.owner.peerConnection.setLocalDescription(localParser.getModifiedDescription());
                    return;
                }
            }
            // Type 2 calls take a similar rebuild, but the stripped local offer is captured before
            // dispose, the new connection starts in PUSH, and the offer is set without a second
            // reparse.
            if (initialOffer && this.owner.callConfig.type == 2) {
                SessionDescriptionParser newSdpParser = SessionDescriptionParser.parseSdp(peerConnection.getLocalDescription().description);
                newSdpParser.setType(SessionDescription.Type.OFFER);
                SessionDescriptionParser.FilterBuilder newFb = newSdpParser.getFilterBuilder();
                if (newSdpParser.getDescription().description.contains("a=fingerprint")) {
                    newFb.addFilterOutAttr("fingerprint");
                }
                newFb.build();
                SessionDescription localOffer = newSdpParser.getModifiedDescription();
                int savedCallId = this.owner.getCallId();
                if (peerConnection.hasAnyStreams()) {
                    peerConnection.removeStream(peerConnection.getFirstStream());
                }
                peerConnection.dispose();
                this.owner.peerConnection = this.owner.factory.createPeerConnection(this.owner.rtcConfig, this.owner.createSdpConstraints(true, this.owner.callConfig.video), this.owner.new PeerConnectionObserver(), this.owner.new LocalSdpObserver(), PeerConnection.CallState.PUSH, true, null);
                MediaStream stream = this.owner.factory.createLocalMediaStream("ARDAMS");
                if (this.owner.callConfig.video) {
                    stream.addTrack(this.owner.createVideoTrack(this.owner.videoCapturer));
                }
                this.owner.isInitialOffer = false;
                stream.addTrack(this.owner.createAudioTrack());
                this.owner.peerConnection.addStream(stream);
                this.owner.assignCallId(savedCallId);
                this.owner.iceGatheringState = PeerConnection.IceGatheringState.NEW;
                newFb.build();
                this.owner.sessionDescription = this.sdpParser.getModifiedDescription();
                StringHelpers.newStringBuilder("Set remote SDP 2").append(this.owner.sessionDescription.type).append(" [callId:").append(savedCallId).append("] sdp:").append(this.owner.sessionDescription.description).toString();
                this.owner.isLocalSdpSet = true;
                this.owner.peerConnection.setLocalDescription(localOffer);
                return;
            }
            // Reaching here without a fingerprint means no rebuild happened, so the remote SDP is
            // applied with the dropped-fingerprint flag.
            droppedFingerprint = true;
        }
        // The queued filters (crypto removal, candidate markers) are applied only now, and the
        // rewritten SDP is read back.
        fb.build();
        SessionDescription modifiedSdp = this.sdpParser.getModifiedDescription();
        StringHelpers.newStringBuilder("Set remote SDP 3").append(modifiedSdp.type).append(" [callId:").append(this.callId).append("] sdp:").append(modifiedSdp.description).toString();
        // If a remote offer is already in place, the SDP is not set again, but the reinvite,
        // answer and video logic below still runs.
        if (peerConnection.signalingState() != PeerConnection.SignalingState.HAVE_REMOTE_OFFER) {
            this.owner.isLocalSdpSet = false;
            peerConnection.setRemoteDescription(modifiedSdp, droppedFingerprint);
        }
        if (droppedFingerprint && this.owner.isInitialOffer && this.owner.callConfig.type == 1 && !this.owner.callConfig.secure) {
            this.owner.isInitialOffer = false;
            this.owner.reinvite(true);
        } else if (this.owner.isInitialOffer) {
            PeerConfig config = this.owner.callConfig;
            if (config.type == 2 && config.secure) {
                this.owner.isInitialOffer = false;
                this.owner.reinvite(true);
            }
        }
        Log.e("TESTY", StringHelpers.newStringBuilder("execute answer ").append(this.createAnswer).append("  typeSdp  ").append(this.sdpParser.getType()).toString());
        // An answer is made only for offers and only when requested; IceRestart is always forced
        // on it.
        if (this.createAnswer && SessionDescription.Type.OFFER.equals(this.sdpParser.getType())) {
            boolean videoActive;
            if (this.sdpParser.getVideoSdp() != null) {
                int ordinal = this.sdpParser.getVideoSdp().getMediaState().ordinal();
                // Video is offered in the answer only when the offer's video media state has
                // ordinal 0 or 1; without a video section it stays off.
                videoActive = ordinal == 0 || ordinal == 1;
            } else {
                videoActive = false;
            }
            MediaConstraints sdpMediaConstraints = this.owner.createSdpConstraints(true, videoActive);
            sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
            peerConnection.createAnswer(sdpMediaConstraints);
        }
        // The remote video port decides the video status: port 0 marks video as rejected, disables
        // the local video track and tells the activity that remote video is off, and any other
        // port turns it on.
        if (SessionDescription.Type.ANSWER.equals(this.sdpParser.getType()) && PeerConnection.CallState.SENDING_OFFER.equals(peerConnection.getCallState())) {
            if (this.sdpParser.getVideoSdp() != null) {
                if (this.sdpParser.getVideoSdp().getPort() == 0) {
                    this.owner.remoteVideoRejected = true;
                    this.owner.localVideoTrack.setEnabled(false);
                    ((CallActivity) this.owner.events).setRemoteVideoEnabled(this.callId, false);
                } else {
                    ((CallActivity) this.owner.events).setRemoteVideoEnabled(this.callId, true);
                }
            }
        } else if (SessionDescription.Type.OFFER.equals(this.sdpParser.getType()) && PeerConnection.CallState.UPDATE.equals(peerConnection.getCallState()) && this.sdpParser.getVideoSdp() != null) {
            if (this.sdpParser.getVideoSdp().getPort() == 0) {
                this.owner.remoteVideoRejected = true;
                this.owner.localVideoTrack.setEnabled(false);
                ((CallActivity) this.owner.events).setRemoteVideoEnabled(this.callId, false);
            } else {
                ((CallActivity) this.owner.events).setRemoteVideoEnabled(this.callId, true);
            }
        }
        // Completes the one-shot retry armed above: 1 becomes 2 and a reinvite is sent, while 0
        // and 2 do nothing, so later runs never repeat it.
        if (this.owner.retryCount == 1) {
            this.owner.retryCount = 2;
            this.owner.reinvite(true);
        }
    }
}
