package unique.packagename.settings.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;
import com.cloudphone.xwebphone.R;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import provider.LocalProvider;
import sip.service.SignedIn;
import unique.packagename.settings.SettingsActivity;

/** H6: recording the voicemail greeting uploads it to /voicemail/greeting. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceGreetingVoicemailTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /** The greeting the provider holds for alice (GET /voicemail/greeting), or null. */
  byte[] storedGreeting() throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(provider.server.baseUrl() + "/voicemail/greeting").openConnection();
    c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:pw1".getBytes()));
    if (c.getResponseCode() != 200) {
      return null;
    }
    try (InputStream in = c.getInputStream()) {
      return in.readAllBytes();
    }
  }

  /** Set when the test ends: a recorder left running then waits instead of writing on. */
  static volatile boolean micOff;

  @After
  public void micOff() {
    micOff = true;
  }

  @Test
  public void recordingTwiceUploadsTheGreeting() throws Exception {
    SignedIn.account(provider, "alice");
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent()
        .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.VoiceMailPreferences.class.getName()))
        .setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    ListView list = screen.getListView();
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 3000);
    View recordButton = null;
    for (int i = 0; i < list.getChildCount() && recordButton == null; i++) {
      recordButton = list.getChildAt(i).findViewById(R.id.nagrywaj);
    }
    micOff = false;
    // the microphone: a second of sound comes in 20 ms reads, as a device paces them
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
        try {
          Thread.sleep(micOff ? Long.MAX_VALUE : 20);
        } catch (InterruptedException e) {
          return 0;
        }
        Arrays.fill(buffer, offset, offset + size, (byte) 7);
        return size;
      }
    });
    recordButton.performClick();
    Thread.sleep(1000);
    // the button takes taps again after a second; the elapsed-time display keeps reposting
    // itself while recording, so the looper is stepped rather than idled
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    for (int i = 0; i < 10 && !recordButton.hasOnClickListeners(); i++) {
      shadowOf(Looper.getMainLooper()).runOneTask();
    }
    assertTrue(recordButton.hasOnClickListeners());
    recordButton.performClick();
    assertTrue(SignedIn.waitFor(() -> settings.getString(R.string.uploading_success).equals(ShadowToast.getTextOfLatestToast())));
    byte[] stored = storedGreeting();
    assertEquals("RIFF", new String(stored, 0, 4, "US-ASCII"));
    assertEquals(7, stored[stored.length - 1]);
  }
}
