/*
 * Keeps a session's calls by id and turns finished calls into saved call-log events. Lookups go by
 * id or by uri. relocateCall and setMediaEnabled update a call and then post a task to the UI
 * thread of the listener, which they cast to CallActivity, so the listener must be one. hangUp
 * uses the ended set so each call is logged only once through saveCallEvent, which takes the
 * call's kind from getCallKind.
 */
package com.jalvatra.calling;

import android.content.Context;
import android.util.Log;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import app.sip.callcontrol.CallEventListener;

import app.call.ui.AudioRouteUpdateTask;
import app.call.ui.CallSlotSwapTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unique.packagename.calling.CallActivity;
import unique.packagename.events.data.CallEventData;
import unique.packagename.events.data.EventData;
import unique.packagename.events.data.thread.ThreadData;

public class SipCallHolder {

    /**
     * Map from call id to call; relocateCall moves an entry when the id changes.
     */
    public HashMap<Integer, ISipCall> calls;
    public CallEventListener listener;
    /**
     * Calls already logged; membership relies on ISipCall equality, which for the call classes
     * shown is object identity.
     */
    public final Set<ISipCall> ended = new HashSet<ISipCall>();

    public SipCallHolder(CallEventListener listener) {
        calls = new HashMap<Integer, ISipCall>();
        this.listener = listener;
    }

    public ISipCall getCall(int callId) {
        return calls.get(callId);
    }

    public ISipCall findCall(SipUri number) {
        ISipCall result = null;
        // Linear scan that returns the first match in the map's iteration order, or null if none
        // matches.
        for (ISipCall call : calls.values()) {
            if (call.getUri().equals(number)) {
                result = call;
                break;
            }
        }
        return result;
    }

    /**
     * Returns kind of call: 0 - outgoing, 1 - incoming, 2 - missed.
     *
     * @param call call
     * @return int of 0, 1 or 2
     */
    public final int getCallKind(ISipCall call) {
        // Example: an incoming call never confirmed keeps answered false and gives 2; a parking
        // call that was confirmed gives 1; any outgoing call gives 0.
        int result = 0;
        if (call.isIncomingCall()) {
            if (!call.wasAnswered()) {
                result = 2;
            } else {
                result = 1;
            }
        }
        return result;
    }

    public void relocateCall(int oldCallId, int newCallId) {
        // remove returns null when no call had the old id; then nothing moves and only a warning
        // is logged.
        ISipCall call = calls.remove(oldCallId);
        if (call != null) {
            calls.put(newCallId, call);

            CallActivity activity = (CallActivity) listener;
            Runnable runnable = new CallSlotSwapTask(activity, oldCallId, newCallId);
            activity.runOnUiThread(runnable);
        } else {
            Log.w("DirectRTCClient", "relocateCallId failed! from old:" + oldCallId + " newCallId:" + newCallId);
        }
    }

    public final void saveCallEvent(ISipCall call, int callReason, Context context) {
        // Numbers starting with this prefix produce no log entry.
        if (!call.getUri().getNumber().startsWith("88881")) {
            EventData callEvent;
            // The last constructor argument is true only for missed calls (kind 2).
            if (callReason == 2) {
                callEvent = new CallEventData(call.getUri(), callReason, call.getDuration(), true);
            } else {
                callEvent = new CallEventData(call.getUri(), callReason, call.getDuration(), false);
            }

            // A known contact supplies the thread; otherwise the thread is built from the event's
            // display name.
            if (call.getContact() != null) {
                callEvent.thread = ThreadData.createFromContact(callEvent, call.getContact());
            } else {
                callEvent.thread = new ThreadData(callEvent, callEvent.displayName);
            }

            if (call.getUri().paid) {
                callEvent.pay = true;
            }

            long duration = call.getTimeOffset();
            long timestamp = call.getTimestamp();
            callEvent.transferredBytes = duration + timestamp;
            callEvent.error = "";
            callEvent.processTimestamp = 0L;
            callEvent.save(context, true);
        }
    }

    public void setMediaEnabled(SipUri contactUri, MediaType mediaType, boolean enabled) {
        ISipCall call = findCall(contactUri);
        if(null == call) {
            return; // disconnected
        }
        // AUDIO changes no flag but still reaches the UI update below.
        switch (mediaType) {
            case VIDEO_LOCAL:
                call.setVideoEnabled(enabled);
                break;
            case VIDEO_REMOTE:
                call.setRemoteVideoEnabled(enabled);
                break;
            default:
                break;

        }
        CallActivity activity = (CallActivity) listener;
        activity.runOnUiThread(new AudioRouteUpdateTask(activity, call));
    }

    public MediaType getMediaType(ISipCall call) {
        // Remote video alone does not count, so this never returns VIDEO_REMOTE.
        return call.isVideoEnabled() ? MediaType.VIDEO_LOCAL : MediaType.AUDIO;
    }

    /**
     * Saves the call's log entry once, however often a call is hung up; the entry is not removed
     * from calls, so this may run while calls is walked.
     */
    public void hangUp(ISipCall call, MediaType mediaType, Context context) {
        // Set.add both tests and records membership in one step, returning false for a call
        // already present.
        if (ended.add(call)) {
            saveCallEvent(call, getCallKind(call), context);
        }
    }

    public enum MediaType {
        AUDIO,
        VIDEO_LOCAL,
        VIDEO_REMOTE
    }
}
