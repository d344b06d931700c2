// Stand-in for org.webrtc.PeerConnection of the project's WebRTC fork (native), which carries the
// SIP call id and call state. No media, no network: offers and answers are written here from the
// local streams, the constraints and the remote offer, and each step is reported to the app's
// observers on one signaling thread, as the native side does.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PeerConnection {

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum IceConnectionState { CONNECTED, FAILED }

    public enum PeerConnectionState { CONNECTED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    /** Set by the app to say what the connection is doing for its SIP call. */
    public enum CallState { NOTIHNG, SENDING_OFFER, SENDING_ANSWER, SENDING_REINVITE, UPDATE, LOCAL_HOLD, PUSH, CLOSED }

    public enum TcpCandidatePolicy { ENABLED }

    public enum BundlePolicy { MAXCOMPAT }

    public enum RtcpMuxPolicy { NEGOTIATE }

    public enum ContinualGatheringPolicy { GATHER_ONCE }

    public enum KeyType { ECDSA }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        private IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(String uri) {
            return new Builder(uri);
        }

        public static class Builder {
            private final String uri;
            private String username = "";
            private String password = "";

            private Builder(String uri) {
                this.uri = uri;
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(uri, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;
        /** With it, each media section carries a DTLS fingerprint. */
        public boolean enableDtlsSrtp = true;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void setPeerConnection(PeerConnection peerConnection);

        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        default void onTrack(RtpTransceiver transceiver) {
        }

        default void onConnectionChange(PeerConnectionState newState) {
        }
    }

    private static final ExecutorService signaling = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling");
        t.setDaemon(true);
        return t;
    });

    public final SdpObserver sdpObserver;
    private final Observer observer;
    private final RTCConfiguration config;
    private final boolean disableEncrypter;
    private final Map<String, String> parameters = new HashMap<>();
    private final List<MediaStream> streams = new ArrayList<>();
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private CallState callState;
    private int callId = -1;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean held;
    private boolean connected;
    private int version;

    PeerConnection(RTCConfiguration config, Observer observer, SdpObserver sdpObserver, CallState callState,
                   boolean disableEncrypter, Map<String, String> parameters) {
        this.config = config;
        this.observer = observer;
        this.sdpObserver = sdpObserver;
        this.callState = callState;
        this.disableEncrypter = disableEncrypter;
        if (parameters != null) {
            this.parameters.putAll(parameters);
        }
        observer.setPeerConnection(this);
        sdpObserver.setPeerConnection(this);
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public boolean isDisableEncrypter() {
        return disableEncrypter;
    }

    public void putParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void removeParameter(String key) {
        parameters.remove(key);
    }

    /** A held connection sends no media: its next offer or answer is at most recvonly. */
    public void holdStream(boolean hold) {
        held = hold;
    }

    public boolean addStream(MediaStream stream) {
        return streams.add(stream);
    }

    public void removeStream(MediaStream stream) {
        streams.remove(stream);
    }

    public boolean hasAnyStreams() {
        return !streams.isEmpty();
    }

    public MediaStream getFirstStream() {
        return streams.isEmpty() ? null : streams.get(0);
    }

    public boolean hasVideoTrack() {
        for (MediaStream stream : streams) {
            if (stream.hasVideoTrack()) {
                return true;
            }
        }
        return false;
    }

    /** One sender per local track, audio first. */
    public List<RtpSender> getSenders() {
        List<RtpSender> senders = new ArrayList<>();
        for (MediaStream stream : streams) {
            for (AudioTrack track : stream.audioTracks) {
                senders.add(new RtpSender(track));
            }
        }
        for (MediaStream stream : streams) {
            for (VideoTrack track : stream.videoTracks) {
                senders.add(new RtpSender(track));
            }
        }
        return senders;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        return new DataChannel();
    }

    /**
     * Always accepts and drops the candidate, where the real connection checks it against the
     * remote description.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return true;
    }

    public SignalingState signalingState() {
        return signalingState;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void createOffer(MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(callId, SessionDescription.Type.OFFER, writeSdp(constraints, null))));
    }

    public void createAnswer(MediaConstraints constraints) {
        post(() -> {
            if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
                sdpObserver.onCreateFailure("no remote offer to answer");
                return;
            }
            SessionDescriptionParser offer = SessionDescriptionParser.parseSdp(remoteDescription.description);
            sdpObserver.onCreateSuccess(new SessionDescription(callId, SessionDescription.Type.ANSWER, writeSdp(constraints, offer)));
        });
    }

    /** Gathering finds no candidate: it starts and completes at once. */
    public void setLocalDescription(SessionDescription sdp) {
        // Taken without parsing or state checks, so onSetFailure is never called, unlike the real
        // connection, which rejects malformed SDP or a description out of order.
        localDescription = sdp;
        setSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
        post(() -> {
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
        connectIfStable();
    }

    /** The first remote description brings the remote stream: audio, and video unless refused (port 0). */
    public void setRemoteDescription(SessionDescription sdp, boolean withoutFingerprint) {
        boolean first = remoteDescription == null;
        remoteDescription = sdp;
        setSignalingState(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
        post(() -> {
            sdpObserver.onSetSuccess();
            if (first) {
                SessionDescriptionParser remote = SessionDescriptionParser.parseSdp(sdp.description);
                MediaStream stream = new MediaStream();
                if (remote.getAudioSdp() != null) {
                    stream.addTrack(new AudioTrack());
                }
                if (remote.getVideoSdp() != null && remote.getVideoSdp().getPort() != 0) {
                    stream.addTrack(new VideoTrack());
                }
                observer.onAddStream(stream);
            }
        });
        connectIfStable();
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // The report array is always empty, where the real call gathers statistics for the track.
        post(() -> statsObserver.onComplete(new StatsReport[0]));
        return true;
    }

    /** Closes at once, on the caller's thread; nothing is reported after. */
    public void dispose() {
        // Only flips the state; the real dispose also closes transports and releases streams,
        // senders and receivers.
        if (signalingState != SignalingState.CLOSED) {
            signalingState = SignalingState.CLOSED;
            observer.onSignalingChange(SignalingState.CLOSED);
        }
    }

    private void setSignalingState(SignalingState state) {
        signalingState = state;
        post(() -> observer.onSignalingChange(state));
    }

    private void connectIfStable() {
        // Connects once both descriptions are set and the state is stable, with no candidates
        // exchanged; the flag is never cleared, so a later renegotiation reports no new
        // connection, and FAILED is never sent.
        if (!connected && signalingState == SignalingState.STABLE && localDescription != null && remoteDescription != null) {
            connected = true;
            post(() -> {
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                observer.onConnectionChange(PeerConnectionState.CONNECTED);
            });
        }
    }

    private void post(Runnable task) {
        signaling.execute(() -> {
            if (signalingState != SignalingState.CLOSED) {
                task.run();
            }
        });
    }

    /** An offer when offer is null, else the answer to it, section by section. */
    private String writeSdp(MediaConstraints constraints, SessionDescriptionParser offer) {
        // The origin line uses this object's identity hash as session id and bumps version on each
        // offer or answer written; the real library uses a random session id.
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.identityHashCode(this)).append(' ').append(++version)
                .append(" IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        boolean hasAudio = false;
        for (MediaStream stream : streams) {
            hasAudio |= !stream.audioTracks.isEmpty();
        }
        boolean receiveVideo = "true".equals(constraints.get("OfferToReceiveVideo"));
        writeMedia(sdp, "audio", "111 opus/48000/2", hasAudio, !"false".equals(constraints.get("OfferToReceiveAudio")),
                offer == null ? null : offer.getAudioSdp());
        // An answer covers only the offered audio and video sections; other offered sections get
        // no reply, unlike the real connection, which answers each one.
        if (offer == null ? hasVideoTrack() || receiveVideo : offer.getVideoSdp() != null) {
            writeMedia(sdp, "video", "96 VP8/90000", hasVideoTrack(), receiveVideo, offer == null ? null : offer.getVideoSdp());
        }
        return sdp.toString();
    }

    /**
     * Sends only what the other side receives and receives only what it sends. An answer refuses
     * (port 0) a section that was refused, or that has neither a track nor a wish to receive.
     */
    private void writeMedia(StringBuilder sdp, String kind, String rtpmap, boolean hasTrack, boolean receive, MediaSdp offered) {
        MediaSdp.MediaState theirs = offered == null ? MediaSdp.MediaState.SENDRECV : offered.getMediaState();
        boolean send = hasTrack && !held && (theirs == MediaSdp.MediaState.SENDRECV || theirs == MediaSdp.MediaState.RECVONLY);
        boolean recv = receive && (theirs == MediaSdp.MediaState.SENDRECV || theirs == MediaSdp.MediaState.SENDONLY);
        MediaSdp.MediaState ours = send ? (recv ? MediaSdp.MediaState.SENDRECV : MediaSdp.MediaState.SENDONLY)
                : (recv ? MediaSdp.MediaState.RECVONLY : MediaSdp.MediaState.INACTIVE);
        boolean refused = offered != null && (offered.getPort() == 0 || !hasTrack && !receive);
        // Each section names a single fixed codec, a loopback address and no ICE credentials or
        // candidates, far less than the real connection writes.
        sdp.append("m=").append(kind).append(refused ? " 0" : " 9").append(" UDP/TLS/RTP/SAVPF ").append(rtpmap, 0, rtpmap.indexOf(' '))
                .append("\r\nc=IN IP4 127.0.0.1\r\na=rtpmap:").append(rtpmap)
                .append("\r\na=").append(ours.name().toLowerCase(Locale.ROOT)).append("\r\n");
        if (config.enableDtlsSrtp) {
            // Not a certificate digest: eight hex digits of this object's identity hash, where the
            // real value is the sha-256 of the DTLS certificate in colon-separated bytes.
            sdp.append(String.format("a=fingerprint:sha-256 %08X\r\n", System.identityHashCode(this)));
        }
    }
}
