/*
 * Tests the conference invitation screen, IncomingConferenceActivity, with an intent shaped like a
 * conference push. Joining starts CallGroupChatActivity, which connects the group call and ends it
 * from its call bar; ignoring only removes the invitation's notification and closes the screen. An
 * empty notification posted under the invitation's EXTRA_NOTIFICATION_ID lets both tests see it
 * cancelled.
 */
package unique.packagename.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import app.call.ui.CallBarFragment;
import com.cloudphone.xwebphone.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import sip.service.SignedIn;

/** H3: a pushed conference invitation and the group call it joins. */
@RunWith(RobolectricTestRunner.class)
public class CallGroupChatActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /**
   * The notification id here must match the one notifications() posts, or the cancel checks would
   * read an id that was never used.
   */
  static Intent invitation() {
    // as MyFirebaseMessagingService builds it for an "icc" push of type "conference"
    return new Intent(RuntimeEnvironment.getApplication(), IncomingConferenceActivity.class)
        .putExtra("EXTRA_CALL_DISPLAYNAME", "Bob").putExtra("EXTRA_CALL_USER", "bob")
        .putExtra("EXTRA_CALL_TYPE", 3).putExtra("EXTRA_CONFERENCE_ID", "1001")
        .putExtra("EXTRA_NOTIFICATION_ID", 20000001);
  }

  static NotificationManager notifications() {
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // An empty notification is posted under the invitation's id so that its removal can be
    // observed.
    nm.notify(20000001, new Notification());
    return nm;
  }

  @Test
  public void joiningAnInvitationConnectsTheGroupCall() throws Exception {
    // Joining needs a registered stack; the ignore test does not sign in at all.
    SignedIn.registered(provider, "alice");
    NotificationManager nm = notifications();
    IncomingConferenceActivity invite = Robolectric.buildActivity(IncomingConferenceActivity.class, invitation()).setup().get();
    assertEquals("Bob", ((android.widget.TextView) invite.findViewById(R.id.textViewContactName)).getText().toString());

    invite.findViewById(R.id.conferenceButtonJoin).performClick();
    // Join must cancel the invitation's notification and start the group call screen.
    assertNull(shadowOf(nm).getNotification(20000001));
    Intent next = shadowOf(invite).getNextStartedActivity();
    assertEquals(CallGroupChatActivity.class.getName(), next.getComponent().getClassName());

    // The intent that Join started is used to build the group call screen itself.
    CallGroupChatActivity call = Robolectric.buildActivity(CallGroupChatActivity.class, next).setup().get();
    assertTrue(SignedIn.waitFor(() -> call.currentCall.getState() == 5));
    // The call goes to user 888811001, not to the inviter or to the conference id 1001 from the
    // intent.
    assertEquals("888811001", call.currentCall.getUri().getUser());
    CallBarFragment bar = (CallBarFragment) call.callFragment;
    assertEquals(View.VISIBLE, bar.primaryPanel.callPanel.getVisibility());

    bar.primaryPanel.endButton.performClick();
    // Ending from the call bar leaves the group chat screen open: the call menu item shows again
    // and the call container is hidden.
    assertTrue(SignedIn.waitFor(() -> call.callMenuItem.isVisible()));
    assertEquals(View.GONE, call.findViewById(R.id.call_fragment_container).getVisibility());
  }

  @Test
  public void ignoringAnInvitationOnlyTakesItsNotificationAway() {
    NotificationManager nm = notifications();
    IncomingConferenceActivity invite = Robolectric.buildActivity(IncomingConferenceActivity.class, invitation()).setup().get();
    // Ignore must cancel the notification, start nothing and finish the screen.
    invite.findViewById(R.id.conferenceButtonIgnore).performClick();
    assertNull(shadowOf(nm).getNotification(20000001));
    assertNull(shadowOf(invite).getNextStartedActivity());
    assertTrue(invite.isFinishing());
  }
}
