/*
 * Runs a call screen tied to a group chat, built on the hooks of CallActivity. createIntent packs
 * the group chat number and a derived call address into extras. onCreate reads the group chat
 * address back, loads or creates the thread record and starts its fetch, all before calling the
 * superclass's onCreate. Call events can arrive off the UI thread and are posted to it; there they
 * switch audio modes, start statistics polling, and swap in a call bar once an incoming call is
 * confirmed. The call menu item and the call fragment container toggle against each other: the
 * header hides the container and shows the item, and picking the item does the reverse.
 */
package unique.packagename.calling;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipUri;

import app.events.ui.ExtraContentFragment;
import app.groupchat.info.GroupChatThreadStore;
import app.call.ui.CallBarFragment;
import app.call.ui.GroupChatLoadListener;
import app.call.ui.PeerConnectionRTCClient;
import app.call.ui.ProximitySensorState;
import app.call.ui.StatsTask;
import app.call.ui.ActiveCallFragment;
import app.util3.LooperExecutor;

import unique.packagename.events.data.thread.GroupChatThreadData;
import unique.packagename.messages.groupchat.GroupChatInfoActivity;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import unique.packagename.sip.ParkingSipCall;
import unique.packagename.widget.GroupChatActionBarView;

public class CallGroupChatActivity extends CallActivity {

    private static final String TAG = "CallGroupChatAc";
    /**
     * Static, so it is shared by every instance; saveActivityClass stores the runtime class of the
     * instance that called it, which may be a subclass.
     */
    public static Class<? extends CallGroupChatActivity> groupChatActivityClass;
    /**
     * Assigned in onCreateOptionsMenu, so it stays null until the menu exists; showGroupChatHeader
     * and onOptionsItemSelected dereference it.
     */
    public MenuItem callMenuItem;
    /**
     * Looked up at the end of onCreate; updateFullscreen shows it only while the proximity sensor
     * reports near.
     */
    public LinearLayout sensorLayout;

    /**
     * Builds two SipUri values. The bare number goes into EXTRA_URI, which onCreate later reads.
     * The prefixed one supplies the host, display name, normalized number and user extras, so
     * "123" yields a call address built from "88881123". Video is off, speaker is on, and
     * REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
     */
    public static Intent createIntent(Context context, String phoneNumber, boolean isIncoming) {
        Intent intent = new Intent(context, CallGroupChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        SipUri groupChatUri = new SipUri(phoneNumber, null, null, null);
        SipUri uri = new SipUri("88881" + phoneNumber, null, null, null);

        intent.putExtra("EXTRA_URI", groupChatUri);
        Boolean external = uri.external;
        String displayName = uri.displayName;
        String name = uri.normalizedNumber;
        String user = uri.getUser();
        intent.putExtra("EXTRA_CALL_HOST", uri.domain);
        intent.putExtra("EXTRA_CALL_EXTERNAL", external);
        intent.putExtra("EXTRA_CALL_DISPLAYNAME", displayName);
        intent.putExtra("EXTRA_CALL_NORMALIZEDNUMBER", name);
        intent.putExtra("EXTRA_CALL_USER", user);
        intent.putExtra("EXTRA_CALL_VIDEO", false);
        intent.putExtra("EXTRA_CALL_SPEAKER", true);
        intent.putExtra("EXTRA_CONFERENCE_INVITE", isIncoming);
        intent.putExtra("EXTRA_CALL_TYPE", 1);
        return intent;
    }

    @Override
    public void showCallFragment(ISipCall call) {
        ISipCall cs;
        // Uses the call resolved from the launch intent rather than the argument; only
        // callFragment is set here, and no fragment transaction is committed.
        cs = resolveCall(getIntent(), true);
        // An incoming call that is still early gets the full ActiveCallFragment; any other call
        // gets the compact CallBarFragment.
        if (cs.isIncomingCall() && cs.isEarly()) {
            ActiveCallFragment videoCallFragment = new ActiveCallFragment();
            Bundle args = new Bundle();
            args.putParcelable("call", cs);
            videoCallFragment.setArguments(args);
            callFragment = videoCallFragment;
        } else {
            CallBarFragment callBarFragment = new CallBarFragment();
            Bundle args = new Bundle();
            args.putParcelable("call", cs);
            callBarFragment.setArguments(args);
            callFragment = callBarFragment;
        }
    }

    public GroupChatActionBarView actionBarView;
    public GroupChatThreadData groupChatThread;

    @Override
    public void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBarView = (GroupChatActionBarView) findViewById(R.id.toolbar_header_view);
        // A header tap opens the group info screen only once a thread record exists.
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (groupChatThread != null) {
                    startActivity(GroupChatInfoActivity.newIntent(CallGroupChatActivity.this, groupChatThread));
                }
            }
        });

        actionBarView.updateHeader(groupChatThread.number, groupChatThread);
    }


    @Override
    public void showGroupChatHeader() {
        // Posted to the UI thread because it changes views. It hides the call container and call
        // state, stops the duration timer, and makes the call menu item visible so the user can
        // rejoin.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callMenuItem.setVisible(true);
                findViewById(R.id.call_fragment_container).setVisibility(View.GONE);
                GroupChatActionBarView view = actionBarView;
                view.callStateView.setVisibility(View.GONE);
                view.headerInfoView.setVisibility(View.VISIBLE);
                view.callDurationView.stop();
                view.updateHeader(groupChatThread.number, groupChatThread);
            }
        });
    }

    @Override
    public void updateFullscreen() {
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        final View decorView = getWindow().getDecorView();
        // Records the window's brightness once, while the stored value is still 0, so the far
        // branch can restore it after dimming.
        if (savedBrightness == 0) {
            savedBrightness = params.screenBrightness;
        }
        ProximitySensorState proximitySensorState = this.proximitySensorState;
        proximitySensorState.refresh();

        // Near the sensor, the screen is dimmed to 0.1, made fullscreen and immersive, and the
        // sensor overlay is shown; the far branch clears each of these flags.
        if (proximitySensorState.isNear) {
            sensorLayout.setVisibility(View.VISIBLE);
            params.screenBrightness = 0.1f;
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            params.screenBrightness = savedBrightness;
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;

            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    & ~View.SYSTEM_UI_FLAG_IMMERSIVE
                    & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            sensorLayout.setVisibility(View.GONE);
        }
        // Changes to the params copy have no effect until they are written back to the window.
        getWindow().setAttributes(params);
    }

    @Override
    public String getTitleText() {
        // Falls back to the generic title when there is no thread record or its name is empty.
        return (groupChatThread == null || MyFirebaseMessagingService.MessagingUtils.isEmptyString(groupChatThread.name))
                ? getString(R.string.gc_activity_title) : groupChatThread.name;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_conference_call;
    }

    @Override
    public boolean supportsConference() {
        // Returning false means the executor cleanup at the end of onCallConnected never runs for
        // this class.
        return false;
    }

    @Override
    public void saveActivityClass() {
        // getClass records the runtime class, so a subclass instance stores its own type.
        groupChatActivityClass = CallGroupChatActivity.this.getClass();
    }

    @Override
    public void onCallConnected(final boolean isVideoCall) {
        final long delta = System.currentTimeMillis() - callStartTime;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set inside the UI runnable, so it changes on the UI thread together with the
                // audio and layout updates.
                connected = true;
                final boolean isSpeaker = isVideoCall;

                AppRTCAudioManager.AudioMode mode = AppRTCAudioManager.AudioMode.ACTIVE;
                Log.i("CallRTCClient", "Call connected: delay=" + (System.currentTimeMillis() - callStartTime) + "ms");
                // Audio and statistics start only when a peer connection client exists and no
                // error was flagged; otherwise the method just logs a warning.
                if (peerConnectionClient != null && !hasError) {
                    // The video flag is passed to audioManager.start and also triggers
                    // updateVideoLayout; both branches then set ACTIVE mode when the audio manager
                    // is present.
                    if (isSpeaker) {
                        audioManager.start(CallGroupChatActivity.this, true);
                        AppRTCAudioManager tmpAppRTCAudioManager = audioManager;
                        if (tmpAppRTCAudioManager != null) {
                            tmpAppRTCAudioManager.setAudioMode(mode, true, null);
                        }
                        updateVideoLayout(false, true);
                    } else {
                        audioManager.start(CallGroupChatActivity.this, false);
                        AppRTCAudioManager tmpAppRTCAudioManager = audioManager;
                        if (tmpAppRTCAudioManager != null) {
                            tmpAppRTCAudioManager.setAudioMode(mode, true, null);
                        }
                    }

                    // Enable statistics callback.
                    PeerConnectionRTCClient client = peerConnectionClient;
                    try {
                        // Polls statistics immediately and then every 1000 ms; a scheduling
                        // failure is logged and the connect handling continues.
                        client.statsTimer.schedule(new StatsTask(client), 0L, 1000);
                    } catch (Exception e) {
                        Log.e("PCRTCClient", "Can not schedule statistics timer", e);
                    }
                    updateConnectingState(false);
                    // Clears any queued uiHandler messages with code 4 once the connecting state
                    // is left.
                    uiHandler.removeMessages(4);
                } else {
                    Log.w("CallRTCClient", "Call is connected in closed or error state");
                }

                if (peerConnectionClient != null && supportsConference()) {
                    // Drop the pending delayed tasks of the peer connection client.
                    LooperExecutor executor = peerConnectionClient.eventExecutor;
                    String simpleName = PeerConnectionRTCClient.StatsRunnable.class.getSimpleName();
                    // Removes the callbacks and messages posted to the executor's handler with the
                    // StatsRunnable simple name as their token.
                    executor.handler.removeCallbacksAndMessages(simpleName);
                }
            }

        });
    }

    @Override
    public void onCallStateChanged(final ISipCall call, final int oldState, final int state, final boolean group) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // State 3 sets RINGING for an incoming call unless silenced, and DIALING
                // otherwise. State 6 stops audio and ends the call unless the reason is 402. Other
                // states are only forwarded to the fragment.
                switch (state) {
                    case 3:
                        if (call.isIncomingCall()) {
                            if (!silenced) {
                                AppRTCAudioManager tmpAppRTCAudioManager = audioManager;
                                if (tmpAppRTCAudioManager != null) {
                                    tmpAppRTCAudioManager.setAudioMode(AppRTCAudioManager.AudioMode.RINGING, group, call.getUri());
                                }
                            }
                        } else {
                            CallActivity.applyAudioMode(CallGroupChatActivity.this, AppRTCAudioManager.AudioMode.DIALING, group, call.getUri());
                        }
                        break;
                    case 5:
                        if (call.isIncomingCall()) {
                            boolean parked = call instanceof ParkingSipCall;
                        }
                        break;
                    case 6:
                        CallActivity.applyAudioMode(CallGroupChatActivity.this, AppRTCAudioManager.AudioMode.STOP, group, call.getUri());
                        if (call.getReason() != 402) {
                            onCallEnded(call.getId());
                        }
                        break;

                }
                // Forwards the state only to a fragment that is attached, so a fragment that was
                // never added is not notified.
                if (callFragment != null && callFragment.isAdded()) {
                    callFragment.onCallStateChanged(call.getId(), state);
                }
            }
        });

        // Checked before posting and again inside the runnable, because callFragment may already
        // have been replaced by the time the runnable runs; this keeps repeated confirmed events
        // from swapping the bar in twice.
        if (call.isIncomingCall() && call.isConfirmed() && !(callFragment instanceof CallBarFragment)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callFragment instanceof CallBarFragment) {
                        return;
                    }
                    CallBarFragment callBarFragment = new CallBarFragment();
                    if (call != null) {
                        Bundle args = new Bundle();
                        args.putParcelable("call", call);
                        callBarFragment.setArguments(args);
                    }
                    callFragment = callBarFragment;
                    if (callFragment != null) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        // replace swaps out whatever fragment is in the container and tags the new
                        // one "calling.mainFragment".
                        ft.replace(R.id.call_fragment_container, callFragment, "calling.mainFragment");
                        ft.commit();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SipUri uri = getIntent().getParcelableExtra("EXTRA_URI");
        // super.onCreate is still called before finish, because an Activity that skips it throws.
        if (uri == null) {
            super.onCreate(savedInstanceState);
            Toast.makeText(this, "Cannot open GroupChat without address", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Log.e(TAG, "onCreate");

        // The user part of the address is the group chat number; a stored thread is reused,
        // otherwise a new record is made for that number.
        final String groupChatNumber = uri.getUser();
        this.groupChatThread = GroupChatThreadStore.getInstance().loadThreadByNumber(this, groupChatNumber);
        if (this.groupChatThread == null) {
            this.groupChatThread = new GroupChatThreadData(groupChatNumber);
        }

        // The fetch is handed a GroupChatLoadListener for this activity and number.
        this.groupChatThread.fetch(this, true, false, new GroupChatLoadListener(this, groupChatNumber));

        // Runs only after groupChatThread is set, so the record is in place for any superclass
        // setup that reads it.
        super.onCreate(savedInstanceState);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Adds the extra content fragment on every onCreate run, under the tag
        // "calling.extraContentFragment".
        ft.add(R.id.page_fragment_container, new ExtraContentFragment(), "calling.extraContentFragment");
        ft.commit();
        sensorLayout = findViewById(R.id.sensor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gc_call, menu);
        callMenuItem = menu.findItem(R.id.gc_action_call_conference);
        // Starts hidden; showGroupChatHeader makes it visible when the call view is dismissed.
        callMenuItem.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Re-resolves the call from the intent only when a peer connection client exists, then
        // restores the call container and returns true without calling super.
        if (id == R.id.gc_action_call_conference) {
            if (peerConnectionClient != null) {
                resolveCall(getIntent(), false);
            }

            callMenuItem.setVisible(false);
            findViewById(R.id.call_fragment_container).setVisibility(View.VISIBLE);
            return true;
        } else if (id == R.id.gc_action_messages_settings) {
            // Opens group info, then falls through to the superclass handler.
            startActivity(GroupChatInfoActivity.newIntent(CallGroupChatActivity.this, groupChatThread));
        }
        return super.onOptionsItemSelected(item);
    }

}
