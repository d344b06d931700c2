/*
 * Runs the call screen. It builds each call from the launching intent, drives it on the SIP side
 * through sipClient's executor, and carries its media through peerConnectionClient's
 * eventExecutor, with UI work on the main thread. onCreate creates the media factory, both clients
 * and the fragment; openCall then places an outgoing call or leaves an incoming one ringing.
 * onCallPlaced shows the call and queues its peer connection, whose local SDP reaches SIP through
 * onLocalDescription. Later changes arrive through onCallStateChanged and onCallConnected, the
 * CallBarCallback methods turn button presses into tasks on the two executors, and onDestroy hangs
 * everything up and releases both sides.
 */
package unique.packagename.calling;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cloudphone.xwebphone.R;
import com.jalvatra.calling.AbstractSipCall;
import com.jalvatra.calling.SipCall;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import org.webrtc.Camera1Enumerator;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;

import app.base.TrackedActivity;
import app.call.ui.ActiveCallFragment;
import app.call.ui.BaseCallFragment;
import app.call.ui.CallActivityRunner;
import app.call.ui.CallBarCallback;
import app.call.ui.CallCleanupTask;
import app.call.ui.CallStartWaiter;
import app.call.ui.CallStateFragmentTask;
import app.call.ui.CameraSwitchTask;
import app.call.ui.CaptureFormatTask;
import app.call.ui.CrashHandler;
import app.call.ui.CreateFactoryTask;
import app.call.ui.CreatePeerConnectionTask2;
import app.call.ui.DelayedCallUpdateTask;
import app.call.ui.DtmfSendTask;
import app.call.ui.FragmentInvokeTask;
import app.call.ui.PeerConnectionRTCClient;
import app.call.ui.PeerHoldTask;
import app.call.ui.PeerReleaseTask;
import app.call.ui.PeerTaskRunnable;
import app.call.ui.PostDelayedEventTask;
import app.call.ui.ProximitySensorState;
import app.call.ui.SetRemoteDescriptionTask;
import app.call.ui.StartCallTask;
import app.call.ui.StopCaptureTask;
import app.call.ui.VideoTrackUpdateTask;
import app.sip.callcontrol.CallEventListener;
import app.sip.callcontrol.HangUpAllTask;
import app.sip.callcontrol.PeerConfig;
import app.sip.callcontrol.ProcessCallTask;
import app.sip.callcontrol.RemoteOfferTask;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.sip.ParkingSipCall;

/**
 * The call screen. Each call is made and followed on the SIP side (sipClient) and carries its
 * media on the WebRTC side (peerConnectionClient); callFragment shows the calls. The intent extras
 * EXTRA_CALL_* describe the call to open: type 1 outgoing, 2 pushed incoming (parked at the
 * server, "calling.push.header"), 0 incoming SIP call (EXTRA_CALL_ID).
 */
public class CallActivity extends TrackedActivity implements CallEventListener,
        PeerConnectionRTCClient.RtcEvents, CallBarCallback {

    /**
     * saveActivityClass in onCreate replaces this with the class actually running, so
     * createCallIntent opens that same subclass next time.
     */
    public static Class<? extends CallActivity> activityClass = CallActivity.class;
    public static boolean errorDialogsEnabled = true;
    public static boolean isActive;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the destroyed
     * activity, so an older screen finishing late does not clear a newer one.
     */
    public static CallActivity instance;

    public SipRTCClient sipClient;
    public PeerConnectionRTCClient peerConnectionClient;
    public PeerConfig peerConfig;
    public EglBase eglBase;
    public final List<VideoSink> remoteSinks = new ArrayList<VideoSink>();
    public AppRTCAudioManager audioManager;
    public ProximitySensorState proximitySensorState;
    public BaseCallFragment callFragment;
    /**
     * resolveCall keeps this until the call disconnects, and later intents reuse it instead of
     * building a new call.
     */
    public ISipCall currentCall;
    /**
     * Main-thread handler that runs StartCallTask and the delayed CallCleanupTask.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public RendererCommon.ScalingType videoScalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    public float savedBrightness;
    public long callStartTime;
    /**
     * onCallConnected sets this before its error check, so a call that has an error still counts
     * as connected.
     */
    public boolean connected;
    public boolean hasError;
    public boolean errorReported;
    public boolean suppressErrorDialog;
    public boolean silenced;
    /**
     * Set once the user toggles the speaker by hand.
     */
    public boolean audioRouteLocked;

    /** Tells the audio manager's speaker changes to the activity's fragment. */
    public static class CallActivityListener implements AppRTCAudioManager.AudioManagerEvents {
        public final CallActivity callActivity;

        public CallActivityListener(CallActivity callActivity) {
            this.callActivity = callActivity;
        }
    }

    public static CallActivity getInstance() {
        return instance;
    }

    public static Class<? extends CallActivity> getIncomingCallActivityClass() {
        return activityClass;
    }

    /** The class of the call screen that is open, or null. */
    public static Class<?> getActiveCallActivityClass() {
        return instance != null ? instance.getClass() : null;
    }

    /**
     * Only the extras listed here travel with the intent; EXTRA_CALL_TYPE 1 makes the screen place
     * the call itself. REORDER_TO_FRONT brings a call screen already in the task forward, and that
     * screen then receives the intent in onNewIntent.
     */
    public static Intent createCallIntent(Context context, SipUri uri, Contact contact, boolean video) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Android requires NEW_TASK to start an activity from a context that is not an activity,
        // such as a service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("EXTRA_CALL_HOST", uri.domain);
        intent.putExtra("EXTRA_CALL_EXTERNAL", uri.external);
        intent.putExtra("EXTRA_CALL_DISPLAYNAME", uri.displayName);
        intent.putExtra("EXTRA_CALL_NORMALIZEDNUMBER", uri.normalizedNumber);
        intent.putExtra("EXTRA_CALL_USER", uri.getUser());
        intent.putExtra("EXTRA_CALL_PAID", uri.paid);
        intent.putExtra("EXTRA_CALL_VIDEO", video);
        intent.putExtra("EXTRA_CALL_TYPE", 1);
        intent.putExtra("EXTRA_CONTACT", contact);
        return intent;
    }

    public static void startCall(Context context, SipUri uri, Contact contact, boolean video) {
        context.startActivity(createCallIntent(context, uri, contact, video));
    }

    public static void startCall(Context context, String number, Contact contact, boolean video) {
        // The bare number is wrapped with no domain; getFormattedUri then builds the formatted
        // form with paid false, its default.
        startCall(context, new SipUri(number, null, null, null).getFormattedUri(), contact, video);
    }

    public static void startCall(Context context, String number, boolean video) {
        startCall(context, number, null, video);
    }

    public static void startCall(Context context, SipUri uri, Contact contact) {
        startCall(context, uri, contact, false);
    }

    public static void startCall(Context context, SipUri uri, boolean video) {
        startCall(context, uri, null, video);
    }

    public static void start(Context context, SipUri uri, boolean video) {
        startCall(context, uri, null, video);
    }

    public static void dial(Context context, SipUri uri, Contact contact) {
        startCall(context, uri, contact, false);
    }

    public static void startFreeCall(Context context, SipUri uri, boolean video) {
        // This changes the caller's SipUri as well; its cached formatted uri is rebuilt on the
        // next getFormattedUri because paid differs.
        uri.paid = false;
        startCall(context, uri, null, video);
    }

    public static void startPaidCall(Context context, SipUri uri, Contact contact) {
        uri.paid = true;
        startCall(context, uri, contact, false);
    }

    /** A cellular call, through the phone's own dialer. */
    public static void startGsmCall(Context context, SipUri uri, Contact contact) {
        // ACTION_DIAL opens the phone's dialer with the number filled in, and the user still
        // presses call there.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", uri.getNumber(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Hands a cellular number to the phone's dialer; false leaves the call to the app. */
    public static boolean tryStartCall(Context context, Contact contact, Phone phone) {
        if (!phone.isGsm) {
            return false;
        }
        // phone is passed where a SipUri is expected, so Phone is a SipUri, and the number comes
        // from its getNumber.
        startGsmCall(context, phone, contact);
        return true;
    }

    public static void updateCallControls(CallActivity activity, boolean remoteVideo, boolean videoCall, boolean force) {
        // The fragment may not be attached yet, or may already be removed; in either case nothing
        // is updated.
        if (activity.callFragment != null && activity.callFragment.isAdded()) {
            activity.callFragment.updateVideoButtons(remoteVideo, videoCall);
        }
    }

    public static void applyAudioMode(CallActivity activity, AppRTCAudioManager.AudioMode mode, boolean group, SipUri uri) {
        if (activity.audioManager != null) {
            activity.audioManager.setAudioMode(mode, group, uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed for the whole process, before anything else in this method can throw.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        instance = this;
        isActive = true;
        saveActivityClass();
        setContentView(getLayoutResId());
        setupActionBar();

        Intent intent = getIntent();
        boolean video = intent.getBooleanExtra("EXTRA_CALL_VIDEO", false);
        // The GL context is created first because the peer connection client takes it as an
        // argument.
        eglBase = EglBase.create();
        peerConnectionClient = new PeerConnectionRTCClient(getApplicationContext(), eglBase,
                new PeerConnectionRTCClient.RtcConfig(video, false, false, 0, 0, 0, 0, "", true, video, 0,
                        false, false, false, false, false, false, false, null), this);
        // Queued before any call is set up, so the factory exists when later tasks on the same
        // executor create the peer connection.
        peerConnectionClient.eventExecutor.execute(new CreateFactoryTask(peerConnectionClient));
        sipClient = new SipRTCClient(this, this);
        audioManager = new AppRTCAudioManager(this, new CallActivityListener(this));
        proximitySensorState = new ProximitySensorState(this);

        // This only builds the call: the fragment is made from it first, and openCall then places
        // the call or waits.
        ISipCall call = resolveCall(intent, true);
        showCallFragment(call);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.call_fragment_container, callFragment, "calling.mainFragment").commit();
        // callFragment is already set when openCall runs, so refreshCallView and onCallEnded can
        // reach it.
        openCall(call);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The default is -1, so only an id that was actually given cancels a notification.
        int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", -1);
        if (notificationId >= 0) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notificationId);
        }
        if (intent.getBooleanExtra("EXTRA_END_PUSH_CALL", false)) {
            // The caller gave up before the pushed call was answered.
            sipClient.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Iterates over a copy of the calls, so ProcessCallTask may change the map
                    // during the loop.
                    for (ISipCall call : sipClient.callHolder.calls.values().toArray(new ISipCall[0])) {
                        // Only pushed calls that are not yet confirmed are ended; answered calls
                        // go on.
                        if (call instanceof ParkingSipCall && !call.isConfirmed()) {
                            new ProcessCallTask(sipClient, call.getId()).run();
                        }
                    }
                }
            });
        } else if (intent.hasExtra("EXTRA_CALL_USER") && intent.getIntExtra("EXTRA_CALL_TYPE", 1) == 1) {
            // Another call from this screen, as the dialer opened by dialNew hands it back.
            uiHandler.post(new StartCallTask(this, callUri(intent), intent.getBooleanExtra("EXTRA_CALL_VIDEO", false)));
        }
    }

    /** The call the intent describes; unless resolveOnly, an outgoing one is made. */
    public ISipCall resolveCall(Intent intent, boolean resolveOnly) {
        // An open call is reused, so onCreate and openCall both get the same object.
        if (currentCall == null || currentCall.isDisconnected()) {
            SipUri uri = callUri(intent);
            Contact contact = intent.getParcelableExtra("EXTRA_CONTACT");
            boolean video = intent.getBooleanExtra("EXTRA_CALL_VIDEO", false);
            int type = intent.getIntExtra("EXTRA_CALL_TYPE", 1);
            if (type == 2) {
                // Type 2: the call is parked at the server and identified by the push header.
                currentCall = new ParkingSipCall(uri, contact, 2, intent.getStringExtra("calling.push.header"), video);
            } else {
                // EXTRA_CALL_ID defaults to -1 when absent. Any type other than 0 is treated as
                // outgoing, so a type of 5 becomes 1.
                currentCall = new SipCall(intent.getIntExtra("EXTRA_CALL_ID", -1), uri, contact, type == 0 ? 0 : 1, video);
            }
        }
        // Only openCall passes false, and only a type 1 call whose id is still negative is placed;
        // a call that already has an id is not placed again.
        if (!resolveOnly && currentCall.getId() < 0 && currentCall.getType() == 1) {
            placeCall((AbstractSipCall) currentCall);
        }
        return currentCall;
    }

    public static SipUri callUri(Intent intent) {
        // The user extra goes through SipUri's address parsing, so "bob@host" is split there; a
        // non-empty host extra then replaces the parsed domain.
        SipUri uri = new SipUri(intent.getStringExtra("EXTRA_CALL_USER"), intent.getStringExtra("EXTRA_CALL_HOST"),
                intent.getStringExtra("EXTRA_CALL_DISPLAYNAME"), null);
        // The cast reads back the Boolean that createCallIntent stored; a missing extra gives
        // null.
        uri.external = (Boolean) intent.getSerializableExtra("EXTRA_CALL_EXTERNAL");
        uri.paid = intent.getBooleanExtra("EXTRA_CALL_PAID", false);
        return uri;
    }

    /** Outgoing calls are made at once; incoming ones wait here for the user to answer. */
    public void openCall(ISipCall call) {
        // Outgoing calls go through resolveCall, which returns the same currentCall and places it.
        if (call.getType() == 1) {
            resolveCall(getIntent(), false);
            return;
        }
        // Incoming calls are added to the SIP client here, because no placeCall added them.
        sipClient.addCall(call);
        onCallPlaced(call);
        if (call.getType() == 0) {
            // Only a type 0 call gets RemoteOfferTask here; a pushed call instead creates its own
            // offer once it reaches state 1 in onCallStateChanged.
            sipClient.executor.execute(new RemoteOfferTask(sipClient, call, new boolean[1]));
        }
        // Both incoming types start ringing here.
        applyAudioMode(this, AppRTCAudioManager.AudioMode.RINGING, SipRTCClient.isGroupCall(call), call.getUri());
        // When the intent says the call was already accepted, accepting follows straight away
        // without waiting for the user.
        if (getIntent().getBooleanExtra("EXTRA_CALL_ACCEPTED", false)) {
            acceptCall(call.getId(), call.isCallVideo());
        }
    }

    public void makeCall(int callId, SipUri uri, Contact contact, int type, boolean video) {
        placeCall(new SipCall(callId, uri, contact, type, video));
    }

    public void placeCall(final AbstractSipCall call) {
        // Taken on the UI thread, before the SIP work is queued.
        callStartTime = System.currentTimeMillis();
        sipClient.executor.execute(new Runnable() {
            @Override
            public void run() {
                // makeCall runs on the SIP executor; when it returns false nothing further
                // happens.
                if (sipClient.makeCall(call)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Back on the UI thread, the call is shown first, then the offer is
                            // created, then audio switches to DIALING.
                            onCallPlaced(call);
                            peerConnectionClient.createOffer(true);
                            applyAudioMode(CallActivity.this, AppRTCAudioManager.AudioMode.DIALING,
                                    SipRTCClient.isGroupCall(call), call.getUri());
                        }
                    });
                }
            }
        });
    }

    /** Shows the call and sets up its peer connection; incoming ones wait for the remote offer. */
    public void onCallPlaced(final ISipCall call) {
        new CallStateFragmentTask(this, call).run();
        // Type 0 calls get no peer connection here; openCall hands them to RemoteOfferTask
        // instead.
        if (call.getType() != 0) {
            // After CreateFactoryTask, on the peer connection's thread.
            peerConnectionClient.eventExecutor.execute(new CreatePeerConnectionTask2(this, new PeerConfig(sipClient.iceServers,
                    false, call.getType(), call.getId(), call.isCallVideo(), null, call.getUri().secure)));
            // Queued after CreatePeerConnectionTask2 on the same executor, so the id is given to
            // the new connection.
            assignCallId(call.getId());
        }
        new PostDelayedEventTask(this, call.getId()).run();
        // The waiter runs on its own thread, so the UI thread is not blocked while it waits.
        new Thread(new CallStartWaiter(this)).start();
    }

    public void assignCallId(final int callId) {
        // Runs on the peer connection's thread, in order with the tasks already queued there.
        peerConnectionClient.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                peerConnectionClient.assignCallId(callId);
            }
        });
    }

    /** Runs when the peer connection is up, or has not come within 10 s. */
    public void onCallStarted() {
        // Video calls start on the speaker, as do calls that ask for it.
        boolean speaker = getIntent().getBooleanExtra("EXTRA_CALL_SPEAKER", false)
                || getIntent().getBooleanExtra("EXTRA_CALL_VIDEO", false);
        audioManager.start(this, speaker);
        // The screen still shows connecting while no peer connection has been made.
        updateConnectingState(peerConnectionClient.peerConnection == null);
    }

    /** Hands the local SDP to the SIP call; the answer to an offer goes back to the peer connection. */
    public void onLocalDescription(int callId, SessionDescription description) {
        // sendLocalDescription returns the remote SDP when there is one; null leaves nothing to
        // apply.
        String remote = sipClient.sendLocalDescription(callId, description);
        if (remote != null) {
            SessionDescriptionParser answer = SessionDescriptionParser.parseSdp(remote);
            // The parsed SDP is set to ANSWER because it replies to the local offer.
            answer.setType(SessionDescription.Type.ANSWER);
            peerConnectionClient.eventExecutor.execute(new SetRemoteDescriptionTask(peerConnectionClient, answer, callId, false));
        }
    }

    /** The fragment takes the call itself, so its id changes reach the fragment too. */
    public void showCallFragment(ISipCall call) {
        ActiveCallFragment fragment = new ActiveCallFragment();
        Bundle args = new Bundle();
        args.putParcelable("call", call);
        fragment.setArguments(args);
        callFragment = fragment;
    }

    public void setupActionBar() {
        setTitle(getTitleText());
    }

    /** What is left when the calls are over; the plain call screen closes. */
    public void showGroupChatHeader() {
        // CallCleanupTask runs on the main thread after 1000 ms.
        uiHandler.postDelayed(new CallCleanupTask(this), 1000);
    }

    public void updateFullscreen() {
        proximitySensorState.refresh();
    }

    public String getTitleText() {
        return getString(R.string.app_name);
    }

    public int getLayoutResId() {
        return R.layout.activity_call;
    }

    public boolean supportsConference() {
        return true;
    }

    public void saveActivityClass() {
        // getClass gives the subclass actually running, which the static launch helpers then use.
        activityClass = getClass();
    }

    public void refreshCallView() {
        if (callFragment != null && callFragment.isAdded()) {
            callFragment.updateUi();
        }
    }

    /**
     * The connecting flag is not used here; the view is simply refreshed.
     */
    public void updateConnectingState(boolean connecting) {
        refreshCallView();
    }

    /** Shows the video controls while video flows. */
    public void updateVideoLayout(boolean localVideo, boolean remoteVideo) {
        // For example, local video only, (true, false), passes remoteVideo false and videoCall
        // true.
        updateCallControls(this, remoteVideo, localVideo || remoteVideo, true);
    }

    public void onCallConnected(final boolean isVideoCall) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connected = true;
                if (peerConnectionClient == null || hasError) {
                    return;
                }
                applyAudioMode(CallActivity.this, AppRTCAudioManager.AudioMode.ACTIVE, false, null);
                if (isVideoCall) {
                    updateVideoLayout(true, true);
                }
                // Stats start 1000 ms after connecting, keyed by StatsRunnable's simple name.
                peerConnectionClient.eventExecutor.postReplacing(
                        PeerConnectionRTCClient.StatsRunnable.class.getSimpleName(), 1000L, peerConnectionClient.new StatsRunnable());
                updateConnectingState(false);
            }
        });
    }

    public void onCallEnded(int callId) {
        // The call is looked up among the fragment's own calls; for a call the fragment never
        // showed, only the peer side is released.
        ISipCall call = callFragment.calls.get(callId);
        if (call != null) {
            new FragmentInvokeTask(this, call).run();
        }
        peerConnectionClient.eventExecutor.execute(new PeerTaskRunnable(peerConnectionClient, callId));
        // Once the fragment has no calls left, audio stops and the screen closes after the delay
        // in showGroupChatHeader.
        if (callFragment.calls.isEmpty()) {
            applyAudioMode(this, AppRTCAudioManager.AudioMode.STOP, false, null);
            showGroupChatHeader();
        }
    }

    @Override
    public void onCallStateChanged(final ISipCall call, int oldState, final int state, final boolean group) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // State 3 rings an incoming call unless silenced, 1 starts a pushed call's offer,
                // 5 switches audio to active and 6 ends the call; the fragment is told about every
                // state afterwards.
                if (state == 3 && call.isIncomingCall() && !silenced) {
                    applyAudioMode(CallActivity.this, AppRTCAudioManager.AudioMode.RINGING, group, call.getUri());
                } else if (state == 1 && call instanceof ParkingSipCall) {
                    // The answered pushed call is made to the parking server: its connection takes
                    // the call's SIP id and offers.
                    assignCallId(call.getId());
                    peerConnectionClient.createOffer(true);
                } else if (state == 5) {
                    applyAudioMode(CallActivity.this, AppRTCAudioManager.AudioMode.ACTIVE, group, call.getUri());
                } else if (state == 6) {
                    onCallEnded(call.getId());
                }
                if (callFragment != null && callFragment.isAdded()) {
                    callFragment.onCallStateChanged(call.getId(), state);
                }
            }
        });
        // This runs after the state runnable, either posted behind it or run right after it on the
        // UI thread.
        runOnUiThread(new CallActivityRunner(this));
    }

    /** Called by the peer connection's observer when its signaling state settles. */
    public void onSignalingState(final boolean stable, final int callId, final boolean localHold, boolean remoteHold) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignored for a call the fragment does not hold, or while the fragment is not
                // attached.
                if (callFragment != null && callFragment.isAdded() && callFragment.calls.containsKey(callId)) {
                    // A settled offer (a local hold too) keeps the call selected and Hold enabled.
                    callFragment.selectCall(stable, callId, false);
                }
            }
        });
    }

    public void setRemoteVideoEnabled(int callId, boolean enabled) {
        sipClient.setRemoteVideo(callId, enabled);
    }

    public VideoCapturer createVideoCapturer() {
        // Uses the first front-facing camera; when there is none, null is returned and no capturer
        // is made.
        Camera1Enumerator enumerator = new Camera1Enumerator(false);
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name)) {
                return enumerator.createCapturer(name, null);
            }
        }
        return null;
    }

    public VideoCapturer onCameraSwitch() {
        return createVideoCapturer();
    }

    /** Ends every call and closes the screen. */
    public void disconnect() {
        // The hang-ups are queued on the SIP thread, while cleanup runs now on the calling thread.
        sipClient.executor.execute(new HangUpAllTask(sipClient));
        new CallCleanupTask(this).run();
    }

    @Override
    public void onVideoStateChanged(boolean videoEnabled) {
        // A change in video goes through the connected path, which also reschedules stats.
        onCallConnected(videoEnabled);
        runOnUiThread(new CallActivityRunner(this));
    }

    /** No media is left: the calls that are still up cannot go on. */
    @Override
    public void onDisconnected() {
        sipClient.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Every remaining call is processed, not only the pushed ones that onNewIntent
                // ends.
                for (ISipCall call : sipClient.callHolder.calls.values().toArray(new ISipCall[0])) {
                    new ProcessCallTask(sipClient, call.getId()).run();
                }
            }
        });
    }

    @Override
    public void acceptCall(int callId, boolean video) {
        peerConnectionClient.eventExecutor.execute(new PeerHoldTask(peerConnectionClient, callId, video));
    }

    @Override
    public void hangUp(int callId) {
        peerConnectionClient.eventExecutor.execute(new PeerTaskRunnable(peerConnectionClient, callId));
    }

    @Override
    public void hangUpAll() {
        sipClient.executor.execute(new HangUpAllTask(sipClient));
    }

    @Override
    public void setCallHold(final int callId, final boolean hold) {
        peerConnectionClient.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the call the connection is serving now is held; a request for any other id
                // is dropped.
                if (peerConnectionClient.getCallId() == callId) {
                    peerConnectionClient.hold(hold);
                }
            }
        });
    }

    @Override
    public void swapCalls() {
        peerConnectionClient.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                peerConnectionClient.resumeCall(false);
            }
        });
    }

    /** With two calls the list is the other call. */
    @Override
    public void openCallList() {
        swapCalls();
    }

    @Override
    public void dialNew() {
        startActivity(new Intent(this, DialerFragmentActivity.class));
    }

    @Override
    public boolean isSpeakerOn() {
        return audioManager.selectedAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
    }

    @Override
    public void toggleSpeaker() {
        // Recorded before the switch, so the manual choice is known from here on.
        audioRouteLocked = true;
        // Flips to the earpiece only from the speaker; any other device, such as a headset, goes
        // to the speaker.
        audioManager.setAudioDevice(isSpeakerOn() ? AppRTCAudioManager.AudioDevice.EARPIECE
                : AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        if (callFragment != null && callFragment.isAdded()) {
            // Read back after the change, so the button shows the route actually selected.
            callFragment.setSpeakerSelected(isSpeakerOn());
        }
    }

    @Override
    public boolean isMuted() {
        return audioManager.audioManager.isMicrophoneMute();
    }

    @Override
    public void setMicrophoneMute(boolean mute) {
        audioManager.setMicrophoneMute(mute);
    }

    @Override
    public boolean isOnHold() {
        return currentCall != null && currentCall.isOnHold();
    }

    @Override
    public void switchCamera() {
        peerConnectionClient.eventExecutor.execute(new CameraSwitchTask(peerConnectionClient));
    }

    @Override
    public void setCameraEnabled(boolean enabled) {
        peerConnectionClient.eventExecutor.execute(new VideoTrackUpdateTask(peerConnectionClient, enabled));
        // Runs now, with the call id the connection holds at this moment, while the track change
        // is still queued.
        new DelayedCallUpdateTask(this, peerConnectionClient.getCallId(), enabled).run();
    }

    @Override
    public void setVideoScalingType(RendererCommon.ScalingType scalingType) {
        videoScalingType = scalingType;
    }

    @Override
    public void sendDtmf(String tone) {
        // The tone is dropped when the connection is gone by the time the task runs.
        whileConnected(new DtmfSendTask(peerConnectionClient, tone));
    }

    @Override
    public void applyResolution(int width, int height, int fps) {
        peerConnectionClient.eventExecutor.execute(new CaptureFormatTask(peerConnectionClient, width, height, fps));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Capture that onStop stopped starts again, and the call has video again unless the
        // camera was switched off meanwhile.
        whileConnected(new Runnable() {
            @Override
            public void run() {
                PeerConnectionRTCClient client = peerConnectionClient;
                // Capture restarts only when a capturer exists, is marked stopped and has a local
                // track; otherwise nothing resumes.
                if (client.videoCapturer != null && client.videoCapturerStopped && client.localVideoTrack != null) {
                    client.videoCapturer.startCapture(client.captureWidth, client.captureHeight, client.captureFps);
                    client.videoCapturerStopped = false;
                    // The SIP side is told whether video is on, taken from the track's current
                    // enabled state.
                    sipClient.updateCall(client.peerConnection.getCallId(), client.localVideoTrack.enabled());
                }
            }
        });
    }

    @Override
    public void onStop() {
        // Queued before the activity stops, and run later on the peer connection's thread.
        whileConnected(new StopCaptureTask(peerConnectionClient));
        super.onStop();
    }

    /** Runs the task on the peer connection's thread if the call still has its connection then. */
    public void whileConnected(final Runnable task) {
        peerConnectionClient.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs rather than when it is queued, so a connection
                // released in between skips the task.
                if (peerConnectionClient.peerConnection != null) {
                    task.run();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
            isActive = false;
        }
        // Hang-ups are queued before the SIP client is released.
        sipClient.executor.execute(new HangUpAllTask(sipClient));
        sipClient.release();
        peerConnectionClient.eventExecutor.execute(new PeerReleaseTask(peerConnectionClient));
        // quitSafely still delivers messages already due, so the PeerReleaseTask queued just above
        // runs before the thread stops.
        peerConnectionClient.eventExecutor.handler.getLooper().quitSafely();
        if (proximitySensorState != null) {
            // Released once and then nulled, so a second release cannot happen through this field.
            proximitySensorState.release();
            proximitySensorState = null;
        }
        audioManager.stop(this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(14);
        super.onDestroy();
    }
}
