// Stand-in for com.jalvatra.pjsipwrapper.PJSIPWrapper, the Java face of the native PJSIP engine.
// No network, no media, no native code: accounts and calls are kept here, and what a SIP server
// and the other side would answer is reported back on the engine's own thread.
package com.jalvatra.pjsipwrapper;

import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Statuses: 0 done, anything else refused; calls that create return the new id, or -1.
 * Registration results go out as the "&lt;package&gt;.REGSTATE_CHANGED" broadcast with
 * EXTRA_REGSTATE (SIP code) and EXTRA_REGSTATE_INFO. Call states go to the CallListener, numbered
 * as AbstractSipCall names them (1 CALLING, 3 EARLY, 5 CONFIRMED, 6 DISCONNECTED).
 */
public final class PJSIPWrapper {

    /** Gets incoming SIP MESSAGE requests (with no network none arrive) and the outcome of each one sent. */
    public interface Listener {
        void onMessage(String from, String transactionId, String message, String cseq);

        void onMessageStatus(String confirmationId, int code);
    }

    /** Gets each call's state changes with the SIP code that caused them. */
    public interface CallListener {
        void onCallState(int callId, int state, int code);
    }

    private static final ScheduledExecutorService engine = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pjsip");
        t.setDaemon(true);
        return t;
    });
    private static final Set<Integer> accounts = ConcurrentHashMap.newKeySet();
    private static final Set<Integer> calls = ConcurrentHashMap.newKeySet();
    private static final Map<Integer, String> remoteSdps = new ConcurrentHashMap<>();
    private static volatile CallListener callListener;
    private static volatile Listener listener;
    private static Context context;
    private static int nextCallId;

    private PJSIPWrapper() {
    }

    public static void create() {
    }

    public static int init(Context appContext, int transport, String srvRecordsDomain, boolean presencePublish,
                           boolean directPush, boolean srtp) {
        context = appContext.getApplicationContext();
        return 0;
    }

    public static int main() {
        return 0;
    }

    public static int release() {
        accounts.clear();
        calls.clear();
        remoteSdps.clear();
        return 0;
    }

    public static void setListener(Listener messageListener) {
        listener = messageListener;
    }

    public static void setCallListener(CallListener listener) {
        callListener = listener;
    }

    public static void setOutboundProxy(String proxy) {
    }

    public static void setStunServer(String server) {
    }

    public static void setIceEnabled(boolean enabled) {
    }

    public static void setTurnServer(boolean enabled, String server, String realm, String userName, String password) {
    }

    public static void setUserAgent(String userAgent) {
    }

    public static void setTransportSecurity(int streamMode, int signalMode, String certificate) {
    }

    /** Keeps accountId when it is one of ours, else adds account 0, 1, ...; registers it. */
    public static int createOrModifyAccount(String from, String registrar, String realm, String authUser, String password,
                                            String proxy, boolean register, boolean allowContactRewrite, boolean publish,
                                            String instanceId, int accountId) {
        int id = accountId;
        if (!accounts.contains(id)) {
            id = 0;
            while (accounts.contains(id)) {
                id++;
            }
            accounts.add(id);
        }
        registerAccount(id);
        return id;
    }

    public static int registerAccount(int accountId) {
        if (!accounts.contains(accountId)) {
            return -1;
        }
        final Context ctx = context;
        engine.schedule(() -> {
            Intent intent = new Intent(ctx.getPackageName() + ".REGSTATE_CHANGED");
            intent.putExtra("EXTRA_REGSTATE", 200);
            intent.putExtra("EXTRA_REGSTATE_INFO", "OK");
            ctx.sendBroadcast(intent);
        }, 100, TimeUnit.MILLISECONDS);
        return 0;
    }

    public static int unregisterAccount2(int accountId) {
        return accounts.contains(accountId) ? 0 : -1;
    }

    public static void networkChanged(int accountId) {
        registerAccount(accountId);
    }

    public static int[] getAccounts() {
        return accounts.stream().mapToInt(Integer::intValue).toArray();
    }

    public static int removeAccount(int accountId) {
        return accounts.remove(accountId) ? 0 : -1;
    }

    /** The other side rings, then answers. */
    public static int makeCall(int accountId, String uri, boolean speaker, boolean video) {
        if (!accounts.contains(accountId)) {
            return -1;
        }
        int callId;
        synchronized (calls) {
            callId = nextCallId++;
        }
        calls.add(callId);
        report(callId, 1, 0, 0);
        report(callId, 3, 180, 500);
        report(callId, 5, 200, 2000);
        return callId;
    }

    public static int makeCallToParking(int accountId, String uri, boolean video, String replacesHeader) {
        return makeCall(accountId, uri, false, video);
    }

    /** Below 200 rings, 2xx confirms, 300 and up ends the call with that code. */
    public static int answerCall(int callId, int code, boolean video) {
        if (!calls.contains(callId)) {
            return -1;
        }
        if (code >= 300) {
            calls.remove(callId);
        }
        report(callId, code < 200 ? 3 : code < 300 ? 5 : 6, code, 0);
        return 0;
    }

    public static int hangupCall(int callId) {
        if (!calls.remove(callId)) {
            return -1;
        }
        report(callId, 6, 200, 0);
        return 0;
    }

    public static int setCallHold(int callId, boolean hold) {
        return calls.contains(callId) ? 0 : -1;
    }

    public static int setCallReInvite(int callId) {
        return calls.contains(callId) ? 0 : -1;
    }

    /** The transfer target takes the call over, and this leg ends. */
    public static int transferCall(int callId, String uri) {
        if (!calls.remove(callId)) {
            return -1;
        }
        report(callId, 6, 200, 500);
        return 0;
    }

    /** Takes the app's SDP offer; the other side answers with the same media, send and receive swapped. */
    public static int setLocalSdp(int callId, String sdp) {
        if (!calls.contains(callId)) {
            return -1;
        }
        remoteSdps.put(callId, sdp.replace("a=sendonly", "\0").replace("a=recvonly", "a=sendonly").replace("\0", "a=recvonly"));
        return 0;
    }

    /** The other side's SDP for the call, null until the app has given its own. */
    public static String getRemoteSdp(int callId) {
        return remoteSdps.get(callId);
    }

    /** No caller waits for the answer here. */
    public static void onLocalAnswerReady(int callId) {
    }

    public static int sendInfo(int accountId, String body, String uri, String from, String mimeType, String callId) {
        return accounts.contains(accountId) ? 0 : -1;
    }

    /** The server takes every MESSAGE (200 OK). */
    public static int sendSMS(int accountId, String body, String contact, String from, String mimeType, String headers,
                              String confirmationId) {
        if (!accounts.contains(accountId)) {
            return -1;
        }
        engine.schedule(() -> {
            Listener l = listener;
            if (l != null) {
                l.onMessageStatus(confirmationId, 200);
            }
        }, 100, TimeUnit.MILLISECONDS);
        return 0;
    }

    public static int publishMyPresence(int accountId, int status, String statusText) {
        return accounts.contains(accountId) ? 0 : -1;
    }

    public static int subscribeForPresence(String uri, boolean subscribe) {
        return 0;
    }

    /** A state other than DISCONNECTED is dropped once the call has ended. */
    private static void report(int callId, int state, int code, long delayMs) {
        engine.schedule(() -> {
            CallListener listener = callListener;
            if (listener != null && (state == 6 || calls.contains(callId))) {
                listener.onCallState(callId, state, code);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }
}
