package com.jalvatra.calling;

import android.content.Context;
import android.os.Handler;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.ISipCall;

import org.webrtc.MediaSdp;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.logging.AppLogger;
import app.sip.callcontrol.CallEventListener;
import app.sip.callcontrol.ErrorStateTask;
import app.sip.callcontrol.LocalAnswerTask;
import app.sip.callcontrol.SetRemoteVideoTask;
import app.util3.LooperExecutor;

/**
 * The SIP side of the call screen: keeps the screen's calls, takes their states from the engine on
 * its own thread (executor; events posts to the same thread) and hands every change to listener.
 */
public class SipRTCClient implements PJSIPWrapper.CallListener {

    public enum ConnectionState { NEW, ERROR }

    public final Context context;
    public final CallEventListener listener;
    public final SipCallHolder callHolder;
    public final LooperExecutor executor = new LooperExecutor();
    public final Handler events;
    public final List<PeerConnection.IceServer> iceServers = new ArrayList<PeerConnection.IceServer>();
    /** Origin version of each remote SDP session, by origin id. */
    public final Map<String, Long> originVersions = new HashMap<String, Long>();
    public ConnectionState connectionState = ConnectionState.NEW;

    public SipRTCClient(Context context, CallEventListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.callHolder = new SipCallHolder(listener);
        executor.requestStart();
        events = executor.handler;
        PJSIPWrapper.setCallListener(this);
    }

    /** The engine's offer for an incoming call, once the call screen is up. */
    public static String onIncomingUiConnected(int callId) {
        return PJSIPWrapper.getRemoteSdp(callId);
    }

    /** Ends a call the engine can no longer carry and reports it ended. */
    public static void failCall(SipRTCClient client, AbstractSipCall call, int callId) {
        call.end();
        client.finishCall(callId, call, call.getState());
    }

    @Override
    public void onCallState(final int callId, final int state, final int code) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ISipCall call = callHolder.getCall(callId);
                if (call == null) {
                    call = findRenumbered(callId);
                    if (call == null) {
                        return;
                    }
                }
                int oldState = call.getState();
                call.setReason(code);
                call.setState(state);
                if (state == 6) {
                    finishCall(callId, call, oldState);
                } else {
                    listener.onCallStateChanged(call, oldState, state, isGroupCall(call));
                }
            }
        });
    }

    /** Runs on executor. Makes the call; a call the engine refuses is reported as an error. */
    public boolean makeCall(AbstractSipCall call) {
        int oldId = call.getId();
        callHolder.calls.put(oldId, call);
        try {
            call.make();
        } catch (ISipCall.SipCallException e) {
            AppLogger.log.error(e);
            callHolder.calls.remove(oldId);
            executor.execute(new ErrorStateTask(this, "Call failed: " + e.getMessage()));
            return false;
        }
        callHolder.relocateCall(oldId, call.getId());
        return true;
    }

    /**
     * A parked call gets its SIP id only when it is accepted, maybe later, once registered: it is
     * filed under that id when the engine first reports it.
     */
    private ISipCall findRenumbered(int callId) {
        for (Map.Entry<Integer, ISipCall> entry : callHolder.calls.entrySet()) {
            if (entry.getValue().getId() == callId) {
                ISipCall call = entry.getValue();
                callHolder.relocateCall(entry.getKey(), callId);
                return call;
            }
        }
        return null;
    }

    /** Adds a call that is not made from here (an incoming one). */
    public void addCall(ISipCall call) {
        callHolder.calls.put(call.getId(), call);
    }

    /** Asked by the peer connection of a pushed call: accepting it sets up its SIP call. */
    public void answerCallRequest(final int callId, final boolean video) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ISipCall call = callHolder.getCall(callId);
                if (call != null) {
                    ((AbstractSipCall) call).accept(video);
                }
            }
        });
    }

    /**
     * Hands the local SDP to the engine: an answer accepts the call, an offer returns the other
     * side's answer, or null while there is none.
     */
    public String sendLocalDescription(final int callId, SessionDescription sdp) {
        if (SessionDescription.Type.ANSWER.equals(sdp.type)) {
            MediaSdp videoSdp = SessionDescriptionParser.parseSdp(sdp.description).getVideoSdp();
            final boolean video = videoSdp != null && videoSdp.getPort() != 0;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    ISipCall call = callHolder.getCall(callId);
                    if (call != null) {
                        ((AbstractSipCall) call).accept(video);
                    }
                }
            });
            executor.execute(new LocalAnswerTask(this, callId));
            return null;
        }
        PJSIPWrapper.setLocalSdp(callId, sdp.description);
        return PJSIPWrapper.getRemoteSdp(callId);
    }

    /** Video of the call turned on or off here, after the peer connection changed its track. */
    public void updateCall(int callId, boolean video) {
        executor.execute(new VideoStateTask(this, callId, video));
    }

    public void setRemoteVideo(int callId, boolean enabled) {
        executor.execute(new SetRemoteVideoTask(this, callId, enabled));
    }

    /** The tasks already queued still run; the engine's later reports go nowhere. */
    public void release() {
        PJSIPWrapper.setCallListener(null);
        events.getLooper().quitSafely();
    }

    public static boolean isGroupCall(ISipCall call) {
        return call.getUri().getNumber().startsWith("88881");
    }

    public final void finishCall(int callId, ISipCall call, int oldState) {
        listener.onCallStateChanged(call, oldState, 6, isGroupCall(call));
        callHolder.hangUp(call, callHolder.getMediaType(call), context);
        callHolder.calls.remove(callId);
        callHolder.ended.remove(call);
    }

    /** Sets the call's local video and re-invites when it changed. */
    public static class VideoStateTask implements Runnable {
        public final SipRTCClient client;
        public final int callId;
        public final boolean enabled;

        public VideoStateTask(SipRTCClient client, int callId, boolean enabled) {
            this.client = client;
            this.callId = callId;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            ISipCall call = client.callHolder.getCall(callId);
            if (call != null && call.isVideoEnabled() != enabled) {
                client.callHolder.setMediaEnabled(call.getUri(), SipCallHolder.MediaType.VIDEO_LOCAL, enabled);
                ((AbstractSipCall) call).reinvite();
            }
        }
    }
}
