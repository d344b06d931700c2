/*
 * Checks that the video viewer starts playback once its surface exists. Media info is registered
 * for the uri so the shadow player can prepare it. The test then invokes the surface callbacks the
 * system would and advances the main looper.
 */
package unique.packagename.features.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import app.contactinfo.AudioPlayerFragment;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** G1: a contact's or group's video, played once in full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewerTest {
  @Test
  public void givenVideoPlaysOnceTheSurfaceExists() {
    Application app = RuntimeEnvironment.getApplication();
    Uri video = Uri.parse("file:///data/bob.mp4");
    // Registers a 5000 ms duration and a 10 ms preparation delay for this uri.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video, null), new ShadowMediaPlayer.MediaInfo(5000, 10));
    VideoViewer viewer = Robolectric.buildActivity(VideoViewer.class,
        new Intent(app, VideoViewer.class).putExtra("extra_uri", video)).setup().get();
    // The player fragment is expected to be the viewer's first fragment.
    AudioPlayerFragment player = (AudioPlayerFragment) viewer.getSupportFragmentManager().getFragments().get(0);

    // the system creates the surface the video is drawn on
    SurfaceHolder holder = player.surfaceView.getHolder();
    // Every registered callback is invoked, so each listener the player fragment added hears about
    // the surface.
    for (SurfaceHolder.Callback callback : shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
      callback.surfaceCreated(holder);
    }
    // 100 ms is past the 10 ms preparation delay, so preparation can complete and playback start
    // before the check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(player.playerWrapper.mediaPlayer.isPlaying());
  }
}
