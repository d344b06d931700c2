/*
 * Records a voice note in a chat, waits until it is uploaded, checks the WAV header of the saved
 * file, then opens the audio player on that note. The signed-in user and started event sync let
 * the note be sent. The granted permissions, mounted storage and a microphone source that returns
 * data in real time let the recorder run. The note's event row is read back through EventsContract
 * to find its file. ShadowMediaPlayer is given media info for that path so the player can prepare
 * and play.
 */
package unique.packagename.features.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import com.cloudphone.xwebphone.R;
import com.jalvatra.sip.SipUri;
import events.service.EventSyncManager;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import provider.LocalProvider;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.messages.Chats;
import unique.packagename.messages.MessagesFragmentActivity;

/** G4: a voice note recorded in a chat (VoiceRecorder) is sent, then played in the chat's audio player. */
@RunWith(RobolectricTestRunner.class)
public class GalleryAudioPlayerActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void microphoneOff() {
    // The audio source is static shadow state; clearing it keeps this microphone out of later
    // tests.
    ShadowAudioRecord.clearSource();
  }

  @Test
  public void heldRecordButtonMakesAWavVoiceNoteThatIsSentAndPlays() throws Exception {
    Chats.signInAndRegister(provider);
    EventSyncManager.start(app);
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // the microphone gives 16-bit mono samples at 44100 Hz, in real time
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        try {
          // 16-bit mono at 44100 Hz is 88200 bytes a second, so each read sleeps as long as real
          // capture would: 8820 bytes take 100 ms.
          Thread.sleep(size * 1000L / 88200);
        } catch (InterruptedException e) {
          // An interrupted read reports no bytes instead of a full buffer.
          return 0;
        }
        // The buffer is left as it came, so the recording is whatever bytes it held, with its
        // length counted as read.
        return size;
      }
    });
    MessagesFragmentActivity chat = Robolectric.buildActivity(MessagesFragmentActivity.class,
        MessagesFragmentActivity.createIntent(app, new SipUri("bob", false), null)).setup().get();
    View record = chat.findViewById(R.id.btn_message_rec_voice);
    // Pressing, holding 1.5 s and releasing the record button is what starts, then stops and
    // sends, a note.
    record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    Thread.sleep(1500);
    record.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, 10, 0));

    // sent: uploaded to /attachment, which gives the note its id
    Chats.waitUntil(() -> {
      // subtype 4 rows to bob are voice notes; data1 is filled only after the upload returns an
      // id.
      String[] row = Chats.row("subtype=4 AND number=?", "bob", "data1");
      return row != null && row[0] != null;
    });
    AudioAttachmentEventData note;
    try (Cursor c = app.getContentResolver().query(EventsContract.ChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
        "subtype=4", null, null)) {
      c.moveToFirst();
      note = new AudioAttachmentEventData(c);
    }
    // WAV fields are little-endian, so the buffer is ordered that way before reading ints.
    ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(note.getLocalFilePath()))).order(ByteOrder.LITTLE_ENDIAN);
    assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
    // The RIFF size at offset 4 counts everything after the first 8 bytes, so it equals the file
    // length minus 8.
    assertEquals(wav.capacity() - 8, wav.getInt(4));
    // Offset 24 holds the sample rate, which must match the 44100 Hz source.
    assertEquals(44100, wav.getInt(24));

    // Without media info for this path the shadowed player cannot prepare; 1500 ms matches the
    // hold, 10 ms is the prepare delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getLocalFilePath()), new ShadowMediaPlayer.MediaInfo(1500, 10));
    GalleryAudioPlayerActivity player = Robolectric.buildActivity(GalleryAudioPlayerActivity.class,
        new Intent(app, GalleryAudioPlayerActivity.class).putExtra("number", note.number).putExtra("data", note)).setup().get();
    // 100 ms of idling is more than the 10 ms prepare delay, so playback has started by the next
    // line.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(player.audioPlayer.player.isPlaying());
    Chats.waitUntil(() -> "1 of 1".contentEquals(player.statusText.getText()));
  }
}
