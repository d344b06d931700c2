/*
 * Drives CallActivity through outgoing, video, failed, held, added and pushed incoming calls
 * against the local SIP server, with SignedIn supplying the account and registration. Each test
 * builds the activity from an intent made by createCallIntent or shaped like a push, then polls
 * with SignedIn.waitFor until the call's state reads 5 before touching the ActiveCallFragment's
 * buttons. Several checks read the WebRTC peer connection's session descriptions directly, so hold
 * and fresh ICE credentials are tested at the SDP level.
 */
package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unique.packagename.dialer.DialerFragmentActivityTest.press;

import android.app.NotificationManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import app.call.ui.ActiveCallFragment;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import provider.LocalProvider;
import org.robolectric.shadows.ShadowAlertDialog;
import org.webrtc.PeerConnection;
import sip.service.SignedIn;
import sip.service.SipServiceManager;
import unique.packagename.dialer.DialerFragmentActivity;
import unique.packagename.events.EventsContract;

/** H2: the call screen. */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /**
   * Builds and fully sets up a call screen for a bare SIP user; the formatted SipUri is the callee
   * that createCallIntent takes, and video selects a video call.
   */
  static CallActivity call(String to, boolean video) {
    Intent intent = CallActivity.createCallIntent(RuntimeEnvironment.getApplication(),
        new SipUri(to, null, null, null).getFormattedUri(), null, video);
    return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
  }

  /** The ICE user fragment in the remote description applied to the call's connection. */
  static String remoteIceUfrag(CallActivity activity) {
    // Finds the first a=ice-ufrag line of the remote SDP and takes the run of non-blank characters
    // after the colon; the assertion fails the test if the description has none.
    Matcher ufrag = Pattern.compile("a=ice-ufrag:(\\S+)").matcher(activity.peerConnectionClient.peerConnection.getRemoteDescription().description);
    assertTrue(ufrag.find());
    return ufrag.group(1);
  }

  @Test
  public void outgoingCallConnectsThenEndButtonHangsUpAndLogsIt() throws Exception {
    SignedIn.registered(provider, "alice");
    CallActivity activity = call("bob", false);
    ActiveCallFragment screen = (ActiveCallFragment) activity.callFragment;
    // The call's state is polled until it reads 5; after the hang-up below it must read 6.
    assertTrue(SignedIn.waitFor(() -> activity.currentCall.getState() == 5));
    assertEquals("bob", screen.activeCallViews.uriText.getText().toString());
    // The timer has only just started, so its text still begins with 00:0.
    assertTrue(screen.activeCallViews.timer.getText().toString().startsWith("00:0"));
    assertEquals("End", screen.mainButtons.endButton.getText().toString());
    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // A notification with id 14 must be posted while the call is up.
    assertNotNull(shadowOf(nm).getNotification(14));
    String firstUfrag = remoteIceUfrag(activity);

    screen.mainButtons.endButton.performClick();
    // Ending the call closes the screen, leaves the call in state 6 and writes exactly one
    // call-log row.
    assertTrue(SignedIn.waitFor(activity::isFinishing));
    assertEquals(6, activity.currentCall.getState());
    try (Cursor c = activity.getContentResolver().query(EventsContract.CallLogEvents.CONTENT_URI,
        null, null, null, null)) {
      assertEquals(1, c.getCount());
    }
    // the next call draws its own ICE credentials
    CallActivity next = call("bob", false);
    assertTrue(SignedIn.waitFor(() -> next.currentCall.getState() == 5));
    // Compared with the value read from the first call before it ended.
    assertNotEquals(firstUfrag, remoteIceUfrag(next));
  }

  @Test
  public void outgoingVideoCallShowsTheVideoControls() throws Exception {
    SignedIn.registered(provider, "alice");
    ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, CallActivity.createCallIntent(
        RuntimeEnvironment.getApplication(), new SipUri("bob", null, null, null).getFormattedUri(), null, true)).setup();
    CallActivity activity = controller.get();
    ActiveCallFragment screen = (ActiveCallFragment) activity.callFragment;
    // The wait also covers the camera-switch button, which must be visible, and not only the
    // call's state.
    assertTrue(SignedIn.waitFor(() -> activity.currentCall.getState() == 5
        && screen.operationButtons.changeCameraButton.getVisibility() == View.VISIBLE));
    assertTrue(activity.currentCall.isVideoEnabled());
    assertEquals(View.VISIBLE, screen.operationButtons.fullScreenButton.getVisibility());
    // A video call turns the speaker on without the user touching it.
    assertTrue(activity.isSpeakerOn());

    // leaving the call screen stops the camera; coming back starts it and the call's video again
    controller.pause().stop();
    // Stopping the activity must disable the call's video; restart and resume must enable it again
    // on the same call object.
    assertTrue(SignedIn.waitFor(() -> !activity.currentCall.isVideoEnabled()));
    controller.restart().resume();
    assertTrue(SignedIn.waitFor(() -> activity.currentCall.isVideoEnabled()));
  }

  @Test
  public void callWhileTheSipStackIsDownShowsTheErrorAndCloses() throws Exception {
    SignedIn.account(provider, "alice");
    SipServiceManager.stop(); // as when the app went to the background
    CallActivity activity = call("bob", false);
    // With the stack stopped the call cannot be placed, and the screen reports this in an alert
    // titled channel_error_title.
    assertTrue(SignedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.channel_error_title), shadowOf(dialog).getTitle().toString());
    // The alert's neutral button dismisses the error and finishes the activity.
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    assertTrue(SignedIn.waitFor(activity::isFinishing));
  }

  @Test
  public void muteSpeakerHoldAndDialpadButtonsWork() throws Exception {
    SignedIn.registered(provider, "alice");
    CallActivity activity = call("bob", false);
    ActiveCallFragment screen = (ActiveCallFragment) activity.callFragment;
    assertTrue(SignedIn.waitFor(() -> activity.currentCall.getState() == 5));
    AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

    // Each toggle below must change both the system audio state and the button's selected state.
    screen.operationButtons.micButton.performClick();
    assertTrue(audio.isMicrophoneMute());
    assertTrue(screen.operationButtons.micButton.isSelected());
    screen.operationButtons.speakerButton.performClick();
    assertTrue(audio.isSpeakerphoneOn());
    assertTrue(screen.operationButtons.speakerButton.isSelected());
    // press is shared with the dialer test; the main looper is then idled before the button's
    // selected state is read.
    press(screen.operationButtons.holdButton);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(screen.operationButtons.holdButton.isSelected());
    // Hold is checked on the re-offer: the local SDP must say sendonly and the signalling state
    // must be back to STABLE, meaning the answer to that offer has been applied.
    assertTrue(SignedIn.waitFor(() -> activity.peerConnectionClient.peerConnection.getLocalDescription()
        .description.contains("a=sendonly") // the re-offer tells of a local hold
        && activity.peerConnectionClient.peerConnection.signalingState() == PeerConnection.SignalingState.STABLE));
    shadowOf(Looper.getMainLooper()).idle();
    press(screen.operationButtons.holdButton); // once the hold has settled, a second touch resumes
    shadowOf(Looper.getMainLooper()).idle();
    // Resuming shows as sendrecv in the next local description and leaves the hold button
    // unselected.
    assertTrue(SignedIn.waitFor(() -> activity.peerConnectionClient.peerConnection.getLocalDescription()
        .description.contains("a=sendrecv")));
    assertFalse(screen.operationButtons.holdButton.isSelected());
    screen.bottomButtons.dialpadButton.performClick();
    // The dialpad counts as open once its first key has a measured height above zero.
    assertTrue(SignedIn.waitFor(() -> screen.dialpad.getButton(R.id.dialpad_btn_1).getHeight() > 0));
  }

  @Test
  public void addCallOpensDialerAndTheDialledNumberBecomesASecondCall() throws Exception {
    SignedIn.registered(provider, "alice");
    org.robolectric.android.controller.ActivityController<CallActivity> controller =
        Robolectric.buildActivity(CallActivity.class, CallActivity.createCallIntent(
            RuntimeEnvironment.getApplication(), new SipUri("bob", null, null, null).getFormattedUri(), null, false)).setup();
    CallActivity activity = controller.get();
    ActiveCallFragment screen = (ActiveCallFragment) activity.callFragment;
    assertTrue(SignedIn.waitFor(() -> activity.currentCall.getState() == 5));

    screen.bottomButtons.addCallButton.performClick();
    // Add call hands off to the dialer rather than dialling itself.
    Intent dialer = shadowOf(activity).getNextStartedActivity();
    assertEquals(DialerFragmentActivity.class.getName(), dialer.getComponent().getClassName());
    // The dialled number reaches the running activity as a new intent, not as a second activity
    // instance.
    controller.newIntent(CallActivity.createCallIntent(activity,
        new SipUri("carol", null, null, null).getFormattedUri(), null, false));
    // The first call and the added call must both be tracked by the fragment and both read state 5
    // at once, with the second-call panel showing.
    assertTrue(SignedIn.waitFor(() -> screen.calls.size() == 2
        && screen.calls.values().stream().allMatch(c -> c.getState() == 5)));
    assertEquals(View.VISIBLE, screen.secondCallViews.panel.getVisibility());
  }

  @Test
  public void pushedIncomingCallIsAnsweredThroughTheParkingServer() throws Exception {
    SignedIn.registered(provider, "alice");
    // as MyFirebaseMessagingService opens it for an "ic" push
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
        .putExtra("EXTRA_CALL_HOST", "127.0.0.1").putExtra("EXTRA_CALL_EXTERNAL", false)
        .putExtra("EXTRA_CALL_DISPLAYNAME", "Bob").putExtra("EXTRA_CALL_USER", "bob")
        .putExtra("EXTRA_CALL_TYPE", 2).putExtra("calling.push.header", "c-77")
        .putExtra("EXTRA_CALL_VIDEO", false);
    // The extras carry the push's host, caller, call type 2 and push header, so the screen opens
    // as an incoming call with the accept button showing.
    CallActivity activity = Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    ActiveCallFragment screen = (ActiveCallFragment) activity.callFragment;
    assertEquals(View.VISIBLE, screen.mainButtons.acceptButton.getVisibility());

    screen.mainButtons.acceptButton.performClick();
    assertTrue(SignedIn.waitFor(() -> activity.currentCall.getState() == 5));
    // The answered call must have an id of zero or more, and the accept button must be gone.
    assertTrue(activity.currentCall.getId() >= 0);
    assertEquals(View.GONE, screen.mainButtons.acceptButton.getVisibility());
  }
}
