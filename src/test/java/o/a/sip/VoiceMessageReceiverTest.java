package o.a.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import provider.LocalProvider;
import sip.service.SignedIn;
import unique.packagename.VippieApplication;
import unique.packagename.events.EventsContract;
import unique.packagename.sip.SipManager;

/** H6: a message-waiting report from the SIP server fetches the new voicemail. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMessageReceiverTest {
  @Rule public LocalProvider provider = new LocalProvider();

  static int voicemails() {
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
        EventsContract.VoicemailEvents.CONTENT_URI, null, null, null, null)) {
      return c.getCount();
    }
  }

  @Test
  public void messageWaitingFetchesTheNewVoicemail() throws Exception {
    SignedIn.registered(provider, "alice");
    // the next time the app comes to the front it registers with the server it now knows
    VippieApplication.triggerRegister();
    BroadcastReceiver mwi = ((SipManager) SipManager.getInstance()).mwiManager.receiver;
    assertTrue(SignedIn.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()
        .stream().anyMatch(w -> w.broadcastReceiver == mwi)));
    provider.server.addEvent("alice", "bob", true, "v", null, null);
    // what the SIP engine broadcasts for a NOTIFY of the message-summary event
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.cloudphone.xwebphone.MWI")
        .putExtra("EXTRA_MESSAGE_BODY", "Messages-Waiting: yes\r\nVoice-Message: 1/1\r\n"));
    assertTrue(SignedIn.waitFor(() -> voicemails() == 1));
  }
}
