/*
 * Builds and drives WebRTC peer connections for SIP calls: the constructor posts a WebRtcInitTask
 * to a LooperExecutor, and createMediaConstraints then createPeerConnection build an active
 * connection plus, for a second call, a standby one. Each connection gets its own LocalSdpObserver
 * and PeerConnectionObserver. These rewrite locally created SDP, apply it, and hand the final
 * local description to CallActivity once ICE gathering completes or a 3-second timer fires. Hold,
 * resume and hang-up work by swapping the active and standby fields and by releasing work queued
 * on the executor under call-state names. The public fields are shared state read and written by
 * all of these paths, and events must be a CallActivity because many methods cast it.
 */
package app.call.ui;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.util.Log;

import com.jalvatra.calling.SipRTCClient;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaSdp;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import app.sip.callcontrol.PeerConfig;
import app.sip.callcontrol.HangupCallTask;
import app.util3.LooperExecutor;
import unique.packagename.calling.CallActivity;

/**
 * Peer connection client implementation.
 */
public class PeerConnectionRTCClient {
    private static final String TAG = "PCRTCClient";

    public DataChannel dataChannel;
    /**
     * Last gathering state reported by onIceGatheringChange; answerCall resets it to NEW, and
     * onSetSuccess only runs the description check immediately when it is COMPLETE.
     */
    public PeerConnection.IceGatheringState iceGatheringState;
    /**
     * Kept from the first createPeerConnection call so that a later standby connection is built
     * with the same ICE servers and policies.
     */
    public PeerConnection.RTCConfiguration rtcConfig;
    /**
     * Must be set before createMediaConstraints or createSdpConstraints runs, because both read
     * its type; type 2 turns DTLS-SRTP key agreement off in the SDP constraints.
     */
    public PeerConfig callConfig;
    public SessionDescription sessionDescription;
    /**
     * Second connection used while another call is active; swapConnections exchanges it with
     * peerConnection for hold, resume and hang-up.
     */
    public PeerConnection standbyConnection;
    public AudioSource audioSource;
    public VideoSource videoSource;
    public SurfaceTextureHelper surfaceTextureHelper;
    /**
     * Added as a sink to every local video track that createVideoTrack builds.
     */
    public VideoSink localSink;
    /**
     * Every sink here receives the remote video track in onAddStream and onAddTrack, so the list
     * must be set before a remote video stream arrives.
     */
    public List<VideoSink> remoteSinks;
    /**
     * Capture size and rate are filled in by createMediaConstraints and read by createVideoTrack
     * when it starts the capturer.
     */
    public int captureWidth;
    public int captureHeight;
    public int captureFps;
    public MediaConstraints audioConstraints;
    public MediaConstraints sdpConstraints;
    /**
     * Set when a locally created answer carries a video section with port 0, meaning the video
     * offer was declined.
     */
    public boolean remoteVideoRejected = false;
    /**
     * Selects the branch in checkRunnable; onCreateSuccess sets it to true just before applying
     * the local description.
     */
    public boolean isLocalSdpSet = true;
    public boolean videoEnabled = false;
    public boolean videoCapturerStopped = false;
    /**
     * Cleared once the first local description has been created.
     */
    public boolean isInitialOffer = true;
    /**
     * When true at the moment the first connection is created, an offer with video is scheduled
     * 100 ms later and the flag is cleared.
     */
    public boolean offerPending = false;
    /** Set once DtmfSendTask has put the local audio track back on the first sender. */
    public boolean iceRestartPending;
    public int retryCount = 0;
    /** Lite ICE credentials drawn for this client: ufrag and password for audio, then for video. */
    public final String[] liteIceCredentials = {randomIceChars(12), randomIceChars(18), randomIceChars(12), randomIceChars(18)};
    /**
     * One timer per gathering round; a new GATHERING state cancels the previous timer before
     * scheduling a fresh one.
     */
    public Timer iceGatheringTimer = null;
    /**
     * Serialises the client's work on one looper thread; runnables can also be parked under a name
     * through enqueue and released later with drainQueue of the same name.
     */
    public final LooperExecutor eventExecutor = new LooperExecutor();
    public final EglBase eglBase;
    public Context appContext;
    public RtcEvents events;
    public RtcConfig config;
    public boolean dataChannelEnabled;
    public PeerConnectionFactory factory;
    public PeerConnection peerConnection;
    public boolean isError;
    /**
     * Replaced with a new empty list by each createPeerConnection call and set to null once
     * drainIceCandidates has added its contents.
     */
    public List<IceCandidate> queuedIceCandidates;
    public SessionDescription localDescription;
    public VideoCapturer videoCapturer;
    /**
     * Applied to both local and remote video tracks when they are created or attached.
     */
    public boolean localVideoEnabled;
    public VideoTrack localVideoTrack;
    public VideoTrack remoteVideoTrack;
    public boolean audioEnabled;
    public AudioTrack localAudioTrack;
    public Timer statsTimer;

    /**
     * Data channel parameters.
     */
    public static class DataChannelParams {
        /**
         * Copied field by field into a DataChannel.Init when the primary connection is created
         * with data channels enabled.
         */
        public final boolean ordered;
        public final int maxRetransmitTimeMs;
        public final int maxRetransmits;
        public final String protocol;
        public final boolean negotiated;
        public final int channelId;

        public DataChannelParams(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol,
                                 boolean negotiated, int channelId) {
            this.ordered = ordered;
            this.maxRetransmitTimeMs = maxRetransmitTimeMs;
            this.maxRetransmits = maxRetransmits;
            this.protocol = protocol;
            this.negotiated = negotiated;
            this.channelId = channelId;
        }
    }

    /**
     * Peer connection parameters.
     */
    public static class RtcConfig {
        /**
         * Only the flags stored here are read later; dataChannelConfig being null disables the
         * data channel for the whole client.
         */
        public final boolean useVideo;
        public final boolean dtlsDisabled;
        public final int captureFps;
        public final String videoCodec;
        public final DataChannelParams dataChannelConfig;
        public final boolean tracingDisabled;
        public final boolean recordAecDump;
        public final boolean disableBuiltInAEC;
        public final boolean videoFlexfecEnabled;
        public final boolean disableAudioProcessing;
        public final boolean useOpenSLES;
        public final boolean videoCodecHwAcceleration;
        public final boolean disableBuiltInNS;


        public RtcConfig(boolean useVideo, boolean dtlsDisabled, boolean usePreferIsac, int preferH264,
                         int videoStartBitrate, int captureFps, int audioStartBitrate,
                         String videoCodec, boolean tracing_disabled, boolean videoFlexfecEnabled,
                         int audioDecoderOffset, boolean disableAudioProcessing, boolean recordAecDump,
                         boolean useOpenSLES, boolean disableBuiltInAEC, boolean useVideoFec, boolean videoCodecHwAcceleration,
                         boolean disableBuiltInNS, DataChannelParams dataChannelConfig) {
            this.useVideo = useVideo;
            this.dtlsDisabled = dtlsDisabled;
            this.captureFps = captureFps;
            this.videoCodec = videoCodec;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.tracingDisabled = tracing_disabled;
            this.disableAudioProcessing = disableAudioProcessing;
            this.recordAecDump = recordAecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.disableBuiltInNS = disableBuiltInNS;
            this.dataChannelConfig = dataChannelConfig;
            MediaCodecVideoEncoder.isVp8HwSupported();
        }
    }

    /**
     * Peer connection events.
     */
    public interface RtcEvents {
        /**
         * Called with true only when ICE reaches CONNECTED and the active connection's first
         * stream has an enabled video track.
         */
        void onVideoStateChanged(boolean videoEnabled);

        /**
         * Called once neither the active nor the standby connection remains after a hang-up.
         */
        void onDisconnected();
    }

    /**
     * Asks only the active connection for statistics; with no connection it does nothing, and a
     * false return from getStats is just logged.
     */
    public static void requestStats(PeerConnectionRTCClient client) {
        PeerConnection pc = client.peerConnection;
        if (pc != null) {
            if (!pc.getStats(new StatsObserverAdapter(client), null /* track */)) {
                Log.e(TAG, "getStats() returns false!");
            }
        }
    }

    /**
     * Each run requests stats and then posts a new StatsRunnable 1000 ms later under its simple
     * class name, forming a one-second polling loop once the first run is started.
     */
    public class StatsRunnable implements Runnable {

        @Override
        public void run() {
            requestStats(PeerConnectionRTCClient.this);
            eventExecutor.postReplacing(StatsRunnable.class.getSimpleName(), 1000L, new StatsRunnable());
        }
    }

    /**
     * The executor is started before the init task is posted, and the task receives the finished
     * field-trial string. Each trial has the form Name/Value/, so plain concatenation is enough.
     * With FlexFEC and the NS flag both set, the result is the FlexFEC pair, then
     * WebRTC-IntelVP8/Enabled/, then WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/.
     */
    public PeerConnectionRTCClient(Context appContext, EglBase eglBase, final RtcConfig config, RtcEvents events) {

        eventExecutor.requestStart();
        this.eglBase = eglBase;
        this.appContext = appContext;
        this.events = events;
        this.config = config;
        // A null data channel config switches data channels off both for creation and for incoming
        // channels in onDataChannel.
        dataChannelEnabled = config.dataChannelConfig != null;
        this.videoEnabled = config.useVideo;
        factory = null;
        peerConnection = null;
        audioEnabled = true;
        isError = false;
        queuedIceCandidates = null;
        localDescription = null;
        videoCapturer = null;
        localVideoEnabled = true;
        localVideoTrack = null;
        remoteVideoTrack = null;
        localAudioTrack = null;
        statsTimer = new Timer();

        String fieldTrials = "";

        if (config.videoFlexfecEnabled) {
            fieldTrials += "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
        }

        fieldTrials += "WebRTC-IntelVP8/Enabled/";

        if (config.disableBuiltInNS) {
            fieldTrials += "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
        }

        eventExecutor.execute(new WebRtcInitTask(fieldTrials, config, appContext));
    }

    /**
     * Must run before createPeerConnection, because createAudioTrack uses audioConstraints and
     * createVideoTrack uses the capture size and rate set here. A configured rate of 0 falls back
     * to 30, so a config of 0 gives 480x640@30, while 15 gives 480x640@15.
     */
    public static void createMediaConstraints(PeerConnectionRTCClient client) {
        if (client.videoCapturer == null) {
            Log.w(TAG, "No camera on device. Switch to audio only call.");
        }
        RtcConfig config = client.config;
        client.captureWidth = 480;
        client.captureHeight = 640;
        client.captureFps = config.captureFps;
        if (client.captureFps == 0) {
            client.captureFps = 30;
        }
        Logging.d(TAG, "Capturing format: " + client.captureWidth + "x" + client.captureHeight + "@" + client.captureFps);

        client.audioConstraints = new MediaConstraints();
        // The four goog processing switches are added only when audio processing is disabled;
        // otherwise the engine defaults stay in effect.
        if (client.config.disableAudioProcessing) {
            client.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            client.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            client.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            client.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }
        client.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "1000"));
        client.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "1000"));
        client.audioConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));

        client.sdpConstraints = new MediaConstraints();
        client.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // OfferToReceiveVideo follows videoEnabled, which starts as config.useVideo.
        if (client.videoEnabled) {
            client.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        } else {
            client.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "false"));
        }
        client.sdpConstraints.optional.add(new MediaConstraints.KeyValuePair("RtpDataChannels", "true"));
        client.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minWidth", "1000"));
        client.sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("minHeight", "1000"));
        if (client.callConfig.type == 2) {
            client.sdpConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        } else {
            client.sdpConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        }
    }

    /**
     * Does nothing beyond logging when the factory has not yet been created by the init task. The
     * first call creates the active connection with a fresh audio track; a call made while one
     * exists creates the standby connection instead.
     */
    public static void createPeerConnection(PeerConnectionRTCClient client, final int callType, final List<PeerConnection.IceServer> iceServers, final boolean video, final boolean disableEncrypter) {
        if (client.factory != null) {

            // Each new connection starts with an empty candidate queue, which discards any
            // candidates left from an earlier connection.
            client.queuedIceCandidates = new ArrayList<>();

            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
            client.rtcConfig = rtcConfig;

            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXCOMPAT;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.NEGOTIATE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            // DTLS-SRTP follows the config, independently of the per-connection disableEncrypter
            // flag passed to createPeerConnection.
            rtcConfig.enableDtlsSrtp = !client.config.dtlsDisabled;

            PeerConnection.CallState callState;

            // callType 0 maps to SENDING_ANSWER, 2 to PUSH, and every other value to SENDING_OFFER.
            switch (callType) {
                case 0:
                    callState = PeerConnection.CallState.SENDING_ANSWER;
                    break;
                case 2:
                    callState = PeerConnection.CallState.PUSH;
                    break;
                default:
                    callState = PeerConnection.CallState.SENDING_OFFER;
                    break;
            }


            // A second call gets a standby connection. It reuses the existing localAudioTrack
            // rather than creating a new one, and it only gets video when video is set and
            // callType is 1 or 2. For callType 1 it is swapped in as the active connection.
            if (client.peerConnection != null)
            {
                // video is passed as the offerToReceiveVideo argument, so the same flag controls
                // both the video offer and the local video track.
                client.standbyConnection = client.factory.createPeerConnection(client.rtcConfig, client.createSdpConstraints(true, video), client.new PeerConnectionObserver(), client.new LocalSdpObserver(), callState, disableEncrypter, null);
                // A distinct stream label keeps the standby stream apart from the primary ARDAMS
                // stream.
                MediaStream mediaStream = client.factory.createLocalMediaStream("ARDAMS1");

                if (video && (callType == 1 || callType == 2)) {
                    mediaStream.addTrack(client.createVideoTrack(client.videoCapturer));
                }

                // The standby stream shares the primary audio track, so createMediaConstraints and
                // a first createPeerConnection must have run for localAudioTrack to be set.
                mediaStream.addTrack(client.localAudioTrack);
                client.standbyConnection.addStream(mediaStream);

                if (callType == 1) {
                    client.swapConnections();
                }
            }
            else {

                // A PUSH connection is always created with its encrypter disabled, whatever
                // disableEncrypter says.
                client.peerConnection = client.factory.createPeerConnection(client.rtcConfig, client.createSdpConstraints(true, video), client.new PeerConnectionObserver(), client.new LocalSdpObserver(), callState, disableEncrypter || callState == PeerConnection.CallState.PUSH, null);
                MediaStream mediaStream = client.factory.createLocalMediaStream("ARDAMS");

                if (video) {
                    mediaStream.addTrack(client.createVideoTrack(client.videoCapturer));
                }

                // Audio is added after any video track; createAudioTrack also replaces audioSource
                // and localAudioTrack.
                mediaStream.addTrack(client.createAudioTrack());
                client.peerConnection.addStream(mediaStream);

                if (client.dataChannelEnabled) {

                    DataChannel.Init init = new DataChannel.Init();
                    DataChannelParams dataChannelConfig = client.config.dataChannelConfig;
                    init.ordered = dataChannelConfig.ordered;
                    init.negotiated = dataChannelConfig.negotiated;
                    init.maxRetransmits = dataChannelConfig.maxRetransmits;
                    init.maxRetransmitTimeMs = dataChannelConfig.maxRetransmitTimeMs;
                    init.id = dataChannelConfig.channelId;
                    init.protocol = dataChannelConfig.protocol;

                    // Only the primary connection gets a data channel; the standby branch never
                    // creates one.
                    client.dataChannel = client.peerConnection.createDataChannel("ApprtcDemo data", init);
                }

                Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);

                // The dump file is created or truncated in the Download folder of external
                // storage, and -1 is passed as the size limit. An open failure is logged and the
                // call continues without a dump.
                if (client.config.recordAecDump) {
                    try {
                        ParcelFileDescriptor aecDumpFileDescriptor =
                                ParcelFileDescriptor.open(new File(Environment.getExternalStorageDirectory().getPath()
                                                + File.separator + "Download/audio.aecdump"),
                                        ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                                                | ParcelFileDescriptor.MODE_TRUNCATE);
                        client.factory.startAecDump(aecDumpFileDescriptor.detachFd(), -1);
                    } catch (IOException e) {
                        Log.e(TAG, "Can not open aecdump file", e);
                    }
                }

                if (client.offerPending) {
                    client.offerPending = false;
                    Log.e("PCRTCClient", "Start create offer");
                    // Handler() binds to the calling thread's Looper, so the offer runs on that
                    // thread 100 ms later rather than on eventExecutor.
                    new Handler().postDelayed(new CreateOfferTask(client, true, false), 100L);
                }
            }
        } else {
            Log.e(TAG, "Peerconnection factory is not created");
        }
    }

    /**
     * Logs right away, then leaves the rest of the error handling to LogSdpErrorTask on the event
     * executor.
     */
    public static void reportError(PeerConnectionRTCClient client, final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        client.eventExecutor.execute(new LogSdpErrorTask(client, errorMessage));
    }

    /**
     * Moves every payload type whose rtpmap names the codec to the front of the first audio or
     * video m-line. For example, m=video 9 UDP/TLS/RTP/SAVPF 96 97 98 with a=rtpmap:98 VP8/90000
     * becomes ...SAVPF 98 96 97. The description is returned unchanged when there is no m-line, no
     * match or a malformed m-line; otherwise the lines are rejoined with CRLF plus a trailing
     * CRLF.
     */
    public static String preferCodec(String sdpDescription, final String codec, boolean isAudio) {
        final String[] lines = sdpDescription.split("\r\n");
        final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
        if (mLineIndex == -1) {
            Log.w(TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdpDescription;
        }
        // A list with all the payload types with name |codec|, stored as strings.
        final List<String> codecPayloadTypes = new ArrayList<>();
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        final String pattern = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        for (String line : lines) {
            Matcher codecMatcher = Pattern.compile(pattern).matcher(line);
            if (codecMatcher.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1));
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            Log.w(TAG, "No payload types with name " + codec);
            return sdpDescription;
        }

        final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
        if (newMLine == null) {
            return sdpDescription;
        }
        lines[mLineIndex] = newMLine;
        return joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
    }

    /**
     * Only the first m-line of the requested kind is found; later sections of the same kind are
     * left as they are.
     */
    private static int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        String mediaDescription = isAudio ? "m=audio " : "m=video ";
        for (int i = 0; i < sdpLines.length; ++i) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first three tokens (media, port, protocol) are kept, the preferred types follow in
     * rtpmap order, and the remaining types keep their original order minus any duplicates. A line
     * with three or fewer tokens has no formats, and null tells preferCodec to leave the SDP
     * untouched.
     */
    private static String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mLine) {
        // The format of the media description line should be: m=<media> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mLine.split(" "));
        if (origLineParts.size() <= 3) {
            Log.e(TAG, "Wrong SDP media description format: " + mLine);
            return null;
        }
        final List<String> header = origLineParts.subList(0, 3);
        final List<String> unpreferredPayloadTypes = new ArrayList<>(origLineParts.subList(3, origLineParts.size()));
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);
        // Reconstruct the line with |preferredPayloadTypes| moved to the beginning of the payload
        // types.
        final List<String> newMLineParts = new ArrayList<>();
        newMLineParts.addAll(header);
        newMLineParts.addAll(preferredPayloadTypes);
        newMLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newMLineParts, " ", false /* delimiterAtEnd */);
    }

    /**
     * A plain exchange of references; with no standby, the active field becomes null and the old
     * connection moves to standby.
     */
    public final void swapConnections() {
        PeerConnection temp = peerConnection;
        peerConnection = standbyConnection;
        standbyConnection = temp;
    }

    /**
     * Sets LOCAL_HOLD as the call state for both hold and unhold. Holding first sends an offer
     * without video, and the stream is muted only once checkRunnable drains the LOCAL_HOLD queue
     * after that offer's local description is applied. Unholding resumes the stream at once and
     * then offers with video.
     */
    public void hold(boolean hold) {
        if (peerConnection != null) {

            PeerConnection.CallState state = PeerConnection.CallState.LOCAL_HOLD;
            peerConnection.setCallState(state);

            if (hold) {
                createOffer(false);
                eventExecutor.enqueue(null, state.name(), new Runnable() {
                    @Override
                    public void run() {
                        peerConnection.holdStream(true);
                    }

                }
                );
            } else {
                peerConnection.holdStream(false);
                createOffer(true);
            }
        }
    }

    /**
     * Used after ICE failure: 500 ms later on the executor, the call state becomes
     * SENDING_REINVITE and a new offer with video is created.
     */
    public void reinvite(final boolean videoCall) {
        if (peerConnection != null) {
            eventExecutor.postDelayed(500L, new Runnable() {
                @Override
                public void run() {
                    peerConnection.setCallState(PeerConnection.CallState.SENDING_REINVITE);
                    if (videoCall)
                        createOffer(true);
                    else
                        createOffer(true);
                }
            });
        }
    }

    /**
     * The runnable waits on the executor until drainQueue is called with the same state name, as
     * checkRunnable does for LOCAL_HOLD and hangUp does for CALL_DISCONNECT.
     */
    public void runOnState(String state, Runnable runnable) {

        eventExecutor.enqueue(null, state, runnable);
    }

    /**
     * Runs on a Handler tied to the calling thread's Looper, so it can only be called from a
     * thread that has one.
     */
    public void createOffer(boolean withVideo) {
        Log.e(TAG, "Start create offer");
        new Handler().postDelayed(new CreateOfferTask(this, withVideo, false), 100L);
    }


    /**
     * With two connections, the active one is put on hold, and only after its LOCAL_HOLD queue
     * drains are the connections swapped and the other taken off hold. With no active connection,
     * the standby is swapped in; a video call is reported to the activity through CallResumedTask,
     * and an audio call is unheld with a new offer.
     */
    public void resumeCall(final boolean videoCall) {
        if (standbyConnection != null && peerConnection != null) {
            hold(true);
            eventExecutor.enqueue(null, PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable() {
                @Override
                public void run() {
                    swapConnections();
                    hold(false);
                }
            });
        } else if (peerConnection == null) {
            swapConnections();
            if (videoCall) {
                int callId = peerConnection.getCallId();
                CallActivity activity = (CallActivity) events;
                activity.runOnUiThread(new CallResumedTask(activity, callId));
            } else {
                hold(false);
            }
        }
    }

    /**
     * Unlike createMediaConstraints, it adds only the receive flags and the DTLS-SRTP
     * key-agreement flag, without RtpDataChannels or size constraints.
     */
    public final MediaConstraints createSdpConstraints(boolean offerToReceiveAudio, boolean offerToReceiveVideo) {
        MediaConstraints sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", Boolean.toString(offerToReceiveAudio)));

        if (offerToReceiveVideo) {
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(true)));
        } else
            sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", Boolean.toString(false)));


        if (callConfig.type == 2)
            sdpConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        else
            sdpConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        return sdpConstraints;
    }

    /**
     * Each call replaces audioSource and localAudioTrack, and the new track starts muted or
     * unmuted according to audioEnabled.
     */
    public final AudioTrack createAudioTrack() {
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        localAudioTrack.setEnabled(audioEnabled);
        return localAudioTrack;
    }

    /**
     * The capturer argument is used only when no capturer exists yet. Otherwise the current
     * capturer is stopped and replaced by the one returned by onCameraSwitch. The
     * SurfaceTextureHelper is disposed and recreated on each call, and capture starts at the size
     * and rate set by createMediaConstraints.
     */
    public final VideoTrack createVideoTrack(VideoCapturer capturer) {

        VideoCapturer currentCapturer = videoCapturer;
        if (currentCapturer != null) {
            try {
                currentCapturer.stopCapture();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Capture continues on a fresh capturer supplied by the activity.
            capturer = ((CallActivity) events).onCameraSwitch();
            videoCapturer = capturer;
        }

        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
        }
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
        videoSource = factory.createVideoSource(capturer.isScreencast());

        // The capturer must be initialized with the helper and the source's observer before
        // startCapture, or frames would have no destination.
        capturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
        capturer.startCapture(captureWidth, captureHeight, captureFps);

        localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        localVideoTrack.setEnabled(localVideoEnabled);
        localVideoTrack.addSink(localSink);

        return localVideoTrack;
    }

    /**
     * The first stream is detached before dispose, and the SIP hang-up is queued on the SIP
     * client's executor. The caller is responsible for clearing whichever field referenced the
     * connection.
     */
    public final void disposeConnection(PeerConnection connection, int callId) {
        if (connection.hasAnyStreams()) {
            connection.removeStream(connection.getFirstStream());
        }
        connection.dispose();
        SipRTCClient sipClient = ((CallActivity) events).sipClient;
        if (sipClient != null) {
            sipClient.executor.execute(new HangupCallTask(sipClient, callId));
        }
    }

    /**
     * assignCallId runs first, so hanging up can match a connection that had no id yet. With a
     * single connection the method stops the capturer, disposes the SurfaceTextureHelper and
     * returns early, before the CALL_DISCONNECT drain further down.
     */
    public static void hangUp(PeerConnectionRTCClient client, int callId) {

        client.assignCallId(callId);
        // Only the active connection whose id matches is handled here; the standby is checked
        // separately below.
        if (client.peerConnection != null && client.peerConnection.getCallId() == callId) {

            // Single-call case: the SIP hang-up and onDisconnected are triggered directly here, so
            // the CALL_DISCONNECT queue is not drained on this path.
            if (client.standbyConnection == null) {
                client.peerConnection.dispose();
                client.peerConnection = null;

                if (client.videoCapturer != null) {
                    try {
                        client.videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (client.surfaceTextureHelper != null) {
                    client.surfaceTextureHelper.dispose();
                    client.surfaceTextureHelper = null;
                }

                SipRTCClient sipClient = ((CallActivity) client.events).sipClient;
                if (sipClient != null)
                    sipClient.executor.execute(new HangupCallTask(sipClient, callId));
                client.events.onDisconnected();
                return;
            }
            else {
                // Two-call case: resumeCall sees the active field as null, swaps the standby in,
                // and leaves the standby field null. For example, hanging up call 7 while call 9
                // waits makes 9 active, so the standby check below no longer matches.
                client.disposeConnection(client.peerConnection, callId);
                client.peerConnection = null;

                if (client.standbyConnection != null) {
                    client.resumeCall(true);
                }
            }
        }
        // Handles hanging up the waiting call while the active one continues.
        if (client.standbyConnection != null && client.standbyConnection.getCallId() == callId) {
            client.disposeConnection(client.standbyConnection, callId);
            client.standbyConnection = null;
        }

        if (client.surfaceTextureHelper != null) {
            client.surfaceTextureHelper.dispose();
            client.surfaceTextureHelper = null;
        }

        // onDisconnected fires here only when both connections are gone.
        if (client.peerConnection == null && client.standbyConnection == null) {
            client.events.onDisconnected();
        }

        client.eventExecutor.drainQueue("CALL_DISCONNECT");
    }

    /**
     * An unassigned connection (id -1) is claimed for callId before the lookup. For example, if
     * the active connection has id -1 and callId is 7, it becomes 7 and is returned. The result is
     * null when neither connection matches.
     */
    public final PeerConnection findConnection(int callId) {
        assignCallId(callId);

        if (peerConnection != null && peerConnection.getCallId() == callId) {
            return peerConnection;
        }
        if (standbyConnection != null && standbyConnection.getCallId() == callId) {
            return standbyConnection;
        }

        return null;
    }

    /**
     * -1 marks a connection without a call id. At most one connection is assigned per call, and
     * the active one is preferred.
     */
    public final void assignCallId(final int callId) {

        if (peerConnection != null && peerConnection.getCallId() == -1) {
            peerConnection.setCallId(callId);

        } else if (standbyConnection != null && standbyConnection.getCallId() == -1) {
            standbyConnection.setCallId(callId);
        }

    }

    /**
     * Queued candidates always go to the active connection. The list is then set to null, so a
     * later drain does nothing until createPeerConnection creates a new list.
     */
    public static void drainIceCandidates(PeerConnectionRTCClient client) {
        if (client.queuedIceCandidates != null) {
            for (IceCandidate candidate : client.queuedIceCandidates) {
                client.peerConnection.addIceCandidate(candidate);
            }
            client.queuedIceCandidates = null;
        }
    }

    /**
     * video true adds a local video track if the first stream lacks one, and false removes
     * localVideoTrack. With a remote offer, resetting iceGatheringState to NEW makes
     * onSetSuccess wait for gathering. A PUSH call is instead answered through the SIP client.
     */
    public static void answerCall(PeerConnectionRTCClient client, final int callId, final boolean video) {
        if (client.peerConnection != null) {
            // The connection is looked up by call id, so answering can target the standby
            // connection even though only peerConnection is checked above.
            PeerConnection connection = client.findConnection(callId);
            PeerConnection.SignalingState signalingState = connection.signalingState();
            MediaStream mediaStream = connection.getFirstStream();

            if (mediaStream != null) {
                if (video) {
                    if (!mediaStream.hasVideoTrack())
                        mediaStream.addTrack(client.createVideoTrack(client.videoCapturer));
                } else {
                    if (mediaStream.hasVideoTrack())
                        mediaStream.removeTrack(client.localVideoTrack);

                }
            }
            if (PeerConnection.SignalingState.HAVE_REMOTE_OFFER.equals(signalingState)) {
                client.iceGatheringState = PeerConnection.IceGatheringState.NEW;
                // The answer's video flag matches the video argument, so an audio answer also
                // stops offering to receive video.
                connection.createAnswer(client.createSdpConstraints(true, video));
            } else if (connection.getCallState() == PeerConnection.CallState.PUSH) {
                SipRTCClient sipClient = ((CallActivity) client.events).sipClient;
                if (sipClient != null)
                    sipClient.answerCallRequest(callId, video);
            } else {
                Log.w(TAG, "cannot answer without remote offer. Current state:" + signalingState);
            }
        }
    }

    /**
     * One instance per connection; the connection is attached through setPeerConnection.
     * getRunnable exposes checkRunnable so the ICE gathering handler can trigger delivery through
     * connection.sdpObserver.
     */
    public class LocalSdpObserver implements SdpObserver {

        public PeerConnection connection;

        @Override
        public Runnable getRunnable() {
            return checkRunnable;
        }

        public Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // Does nothing for a missing or CLOSED connection, so late callbacks after hang-up
                // are ignored.
                if (connection != null && !PeerConnection.CallState.CLOSED.equals(connection.getCallState())) {
                    // The local description sent to the activity is read from the connection at
                    // this moment, so it includes any candidates gathered so far.
                    if (isLocalSdpSet) {
                        int callId = connection.getCallId();
                        PeerConnection.CallState callState = connection.getCallState();
                        SessionDescription description = connection.getLocalDescription();
                        CallActivity activity = (CallActivity) events;
                        activity.runOnUiThread(new LocalDescriptionTask(activity, callState, callId, description));
                    }
                    // Candidates are drained once the active connection has its local description,
                    // and work parked under LOCAL_HOLD, such as muting the stream, runs after the
                    // hold offer is applied.
                    if (!isLocalSdpSet) {
                        if (peerConnection.getLocalDescription() != null) {
                            drainIceCandidates(PeerConnectionRTCClient.this);
                        }
                        if (connection.getCallState() == PeerConnection.CallState.LOCAL_HOLD)
                        {
                            eventExecutor.drainQueue(PeerConnection.CallState.LOCAL_HOLD.name());
                        }
                    } else {
                        // Candidates are only added after the active connection has a remote
                        // description to match them against.
                        if (peerConnection.getRemoteDescription() != null) {
                            drainIceCandidates(PeerConnectionRTCClient.this);
                        }
                    }
                }
            }
        };


        LocalSdpObserver() {
        }
        /**
         * Work moves onto the event executor. The codec-preferred copy is kept in
         * localDescription, while the rewritten original is what gets applied. Answers are checked
         * for a declined video section, offers on encrypter-disabled connections lose their
         * fingerprint attributes, and every telephone-event line is removed before
         * setLocalDescription.
         */
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    Log.e("PCRTCClient", "onCreateSuccess");
                    if (connection == null || PeerConnection.CallState.CLOSED.equals(connection.getCallState()))
                        return;

                    final SessionDescription sdp = new SessionDescription(
                            origSdp.type, preferCodec(origSdp.description, null, false));
                    localDescription = sdp;

                    if (SessionDescription.Type.ANSWER.equals(origSdp.type)) {
                        SessionDescriptionParser sessionDescriptionParser = SessionDescriptionParser.parseSdp(origSdp.description);

                        // A video section with port 0 in the created answer means video is
                        // declined.
                        if (sessionDescriptionParser.getVideoSdp() != null && sessionDescriptionParser.getVideoSdp().getPort() == 0) {
                            remoteVideoRejected = true;
                        }

                    }

                    else if (SessionDescription.Type.OFFER.equals(origSdp.type) && connection.isDisableEncrypter()) {
                        // Strip the DTLS fingerprints from the offer.
                        SessionDescriptionParser sessionDescriptionParser = SessionDescriptionParser.parseSdp(origSdp.description);
                        SessionDescriptionParser.FilterBuilder filterBuilder = sessionDescriptionParser.getFilterBuilder();
                        if (filterBuilder.getAudioFilter() != null) {
                            filterBuilder.getAudioFilter().addFilterOutAttr("fingerprint");
                        }
                        if (filterBuilder.getVideoFilter() != null) {
                            filterBuilder.getVideoFilter().addFilterOutAttr("fingerprint");
                        }
                        filterBuilder.build();
                        origSdp.description = sessionDescriptionParser.getModifiedDescription().description;
                    }

                    String newDescription = null;

                    Pattern pattern = Pattern.compile("\r\n(.*)telephone-event(.*)\r\n");
                    Matcher matcher = pattern.matcher(origSdp.description);

                    // Each match spans the CRLF before and after the line, and the first CRLF is
                    // dropped before removal. For example, A\r\na=rtpmap:101
                    // telephone-event/8000\r\nB becomes A\r\nB.
                    while (matcher.find()) {
                        String group = matcher.group(0);
                        newDescription = group.replaceFirst("\r\n", "");
                        origSdp.description = origSdp.description.replaceFirst(newDescription, "");
                    }

                    isInitialOffer = false;

                    if (connection != null) {

                        isLocalSdpSet = true;
                        connection.setLocalDescription(origSdp);

                    }

                }
            });
        }

        /**
         * Once gathering is COMPLETE, the check runs immediately on the executor; otherwise it is
         * parked under the COMPLETE queue name. The gathering handler also posts the same runnable
         * separately.
         */
        @Override
        public void onSetSuccess() {

            PeerConnection.IceGatheringState state = PeerConnection.IceGatheringState.COMPLETE;
            if (state.equals(iceGatheringState)) {
                eventExecutor.execute(checkRunnable);
            } else {
                eventExecutor.enqueue(null, state.name(), checkRunnable);
            }
        }

        /**
         * Creation and apply failures both go through reportError with a prefix saying which step
         * failed.
         */
        @Override
        public void onCreateFailure(final String error) {
            reportError(PeerConnectionRTCClient.this, "createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            reportError(PeerConnectionRTCClient.this, "setSDP error: " + error);
        }

        @Override
        public void setPeerConnection(PeerConnection peerConnection) {
            this.connection = peerConnection;
        }
    }

    /**
     * One observer per connection, attached through setPeerConnection; callbacks read that
     * connection's call id and state.
     */
    public class PeerConnectionObserver implements PeerConnection.Observer {

        public PeerConnection connection;

        PeerConnectionObserver() {
        }

        @Override
        public void setPeerConnection(PeerConnection peerConnection) {
            this.connection = peerConnection;
        }

        @Override
        public void onSignalingChange(
                final PeerConnection.SignalingState newState) {

            String desc = "SignalingState: " + newState
                    + " pc callId:" + connection.getCallId() + " pc has streams:" + connection.hasAnyStreams();

            // Marking the call state CLOSED makes checkRunnable and onCreateSuccess ignore any
            // later work for this connection.
            if (PeerConnection.SignalingState.CLOSED.equals(newState)) {

                connection.setCallState(PeerConnection.CallState.CLOSED);
                return;

            } else {
                // The call status is reported only when a local description exists, using the
                // audio direction in it. When STABLE, sendrecv means active, sendonly local hold
                // and recvonly remote hold, and any other direction reports nothing. Any other
                // signaling state is reported as not established.
                if (connection.getLocalDescription() != null) {

                    SessionDescriptionParser sessionDescriptionParser = SessionDescriptionParser.parseSdp(connection.getLocalDescription().description);
                    CallActivity activity = (CallActivity) events;

                    if (PeerConnection.SignalingState.STABLE.equals(newState))
                    {
                        if (MediaSdp.MediaState.SENDRECV.equals(sessionDescriptionParser.getAudioSdp().getMediaState())) //direction attribute 'sendrecv', call active

                            activity.onSignalingState(true, connection.getCallId(), false, false);

                        else if (MediaSdp.MediaState.SENDONLY.equals(sessionDescriptionParser.getAudioSdp().getMediaState())) //direction attribute 'sendonly', call local hold

                            activity.onSignalingState(true, connection.getCallId(), true, false);

                        else if (MediaSdp.MediaState.RECVONLY.equals(sessionDescriptionParser.getAudioSdp().getMediaState()))//direction attribute 'recvonly', call remote hold
                            activity.onSignalingState(true, connection.getCallId(), false, true);
                    } else
                        activity.onSignalingState(false, connection.getCallId(), false, false);
                }
            }
        }

        /**
         * On the executor, CONNECTED reports whether the active connection has enabled outgoing
         * video, and FAILED reports an error and then starts a reinvite with video.
         */
        @Override
        public void onIceConnectionChange(
                final PeerConnection.IceConnectionState newState) {
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        events.onVideoStateChanged(peerConnection != null
                                && (peerConnection.getFirstStream() != null && peerConnection.getFirstStream().hasVideoTrack() && peerConnection.getFirstStream().getVideoTrack().enabled()));
                    } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        reportError(PeerConnectionRTCClient.this, "ICE connection failed.");
                        reinvite(true);
                    }
                }
            });
        }

        /**
         * GATHERING starts a 3000 ms fallback timer and COMPLETE cancels it. Both paths post the
         * check runnable 500 ms later under the key found, so the local description is delivered
         * either way. The lookup uses the active connection's call id, so the check is for the
         * active connection's observer.
         */
        @Override
        public void onIceGatheringChange(
                final PeerConnection.IceGatheringState newState) {

            String dDebug = "IceGatheringState: " + newState;

            iceGatheringState = newState;

            if (newState.equals(PeerConnection.IceGatheringState.GATHERING)) {

                if (iceGatheringTimer != null) {
                    iceGatheringTimer.cancel();
                }
                // A local reference lets the task cancel its own timer even after
                // iceGatheringTimer has been replaced.
                final Timer gatheringTimer = new Timer();
                iceGatheringTimer = gatheringTimer;

                // Deliver the local description even if gathering never completes.
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        eventExecutor.postReplacing("found", 500L, findConnection(getCallId()).sdpObserver.getRunnable());
                        gatheringTimer.cancel();
                    }
                };

                iceGatheringTimer.schedule(timerTask, 3000L);

            } else if (newState.equals(PeerConnection.IceGatheringState.COMPLETE)) {
                iceGatheringTimer.cancel();
                eventExecutor.postReplacing("found", 500L, findConnection(getCallId()).sdpObserver.getRunnable());
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean b) {

        }

        /**
         * Candidates are logged only; they are neither queued nor forwarded from here.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {

            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("TESTY", "candydat " + candidate.toString());
                }
            });
        }

        /**
         * Removed candidates are passed to the activity on its UI thread.
         */
        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    CallActivity activity = (CallActivity) events;
                    activity.runOnUiThread(new IceCandidateTask(activity, candidates));
                }
            });
        }

        /**
         * On the executor, streams are ignored when there is no active connection and rejected
         * when they carry more than one audio or video track. A single remote video track is
         * enabled according to localVideoEnabled and attached to every remote sink.
         */
        @Override
        public void onAddStream(final MediaStream stream) {
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        return;
                    }
                    if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                        reportError(PeerConnectionRTCClient.this, "Weird-looking stream: " + stream);
                        return;
                    }
                    if (stream.videoTracks.size() == 1) {
                        remoteVideoTrack = stream.videoTracks.get(0);
                        remoteVideoTrack.setEnabled(localVideoEnabled);

                        for (VideoSink remoteSink : remoteSinks) {
                            remoteVideoTrack.addSink(remoteSink);
                        }
                    }
                }
            });
        }

        /**
         * Clears the remote video track whichever stream was removed.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            eventExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    remoteVideoTrack = null;
                }
            });
        }

        /**
         * Incoming channels are ignored when data channels are disabled. Binary messages are
         * dropped, and text payloads are copied into a byte array sized by the buffer's capacity.
         */
        @Override
        public void onDataChannel(final DataChannel dc) {
            if (!dataChannelEnabled)
                return;

            dc.registerObserver(new DataChannel.Observer() {
                @Override
                public void onBufferedAmountChange(long previousAmount) {
                }

                @Override
                public void onStateChange() {
                }

                @Override
                public void onMessage(final DataChannel.Buffer buffer) {
                    if (buffer.binary) {
                        return;
                    }
                    ByteBuffer data = buffer.data;
                    byte[] bytes = new byte[data.capacity()];
                    data.get(bytes);
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        /**
         * Same checks as onAddStream, but this runs directly on the callback thread, looks only at
         * the first stream, and does not require an active connection.
         */
        @Override
        public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
            MediaStream stream = mediaStreams[0];

            if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                reportError(PeerConnectionRTCClient.this, "Weird-looking stream: " + stream);
                return;
            }

            if (stream.videoTracks.size() == 1) {
                remoteVideoTrack = stream.videoTracks.get(0);
                remoteVideoTrack.setEnabled(localVideoEnabled);

                for (VideoSink remoteSink : remoteSinks) {
                    remoteVideoTrack.addSink(remoteSink);
                }
            }
        }
        /**
         * Transceiver and connection-state callbacks fall back to the interface's default
         * behaviour.
         */
        @Override
        public void onTrack(RtpTransceiver transceiver) {
            PeerConnection.Observer.super.onTrack(transceiver);
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            PeerConnection.Observer.super.onConnectionChange(newState);
        }
    }

    /** Base64 of the given number of random bytes: 12 give a 16-character ufrag, 18 a 24-character password. */
    public static String randomIceChars(int byteCount) {
        // A new SecureRandom is created for each value, and NO_WRAP keeps the Base64 output on a
        // single line, as an SDP attribute needs.
        byte[] bytes = new byte[byteCount];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Adds this client's ICE credentials (one pair for audio, another for any other type) and two host
     * candidates. RTP is on port and RTCP on port + 1, for example 5000 and 5001. The priorities
     * follow the standard ICE formula with type preference 126 and local preference 65535:
     * 126*2^24 + 65535*2^8 + (256 - component) gives 2130706431 for component 1 and 2130706430 for
     * component 2.
     */
    public final void appendLiteIceCandidates(String type, MediaSdp.FilterBuilder filterBuilder, int port, String localIp) {
        // The audio section gets credentials 0 and 1, and every other media type gets 2 and 3.
        if ("audio".equals(type)) {
            filterBuilder.append("a=ice-ufrag:" + liteIceCredentials[0]);
            filterBuilder.append("a=ice-pwd:" + liteIceCredentials[1]);
        } else {
            filterBuilder.append("a=ice-ufrag:" + liteIceCredentials[2]);
            filterBuilder.append("a=ice-pwd:" + liteIceCredentials[3]);
        }

        // Locale.US keeps %d in ASCII digits whatever the device locale is, so the port stays
        // parseable in SDP.
        filterBuilder.append(String.format(Locale.US, "a=candidate:lite-rtp 1 udp 2130706431 %s %d typ host", localIp, port));
        filterBuilder.append(String.format(Locale.US, "a=candidate:lite-rtcp 2 udp 2130706430 %s %d typ host", localIp, port + 1));
    }

    /**
     * An empty input returns an empty string even when delimiterAtEnd is true. For example, a and
     * b with a comma give a,b, or a,b, with a trailing comma when delimiterAtEnd is true.
     */
    public static String joinString(Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    /**
     * Returns -1 when there is no active connection, the same value assignCallId treats as
     * unassigned, so the ICE gathering lookup through findConnection can then claim an unassigned
     * standby.
     */
    public int getCallId() {
        return peerConnection != null ? peerConnection.getCallId() : -1;
    }


}
