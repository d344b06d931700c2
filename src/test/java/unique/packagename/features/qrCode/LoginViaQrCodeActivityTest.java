/*
 * Checks that scanning the web page's QR code signs that web session in as the stored user. The
 * server supplies a login code. photoOf turns the code into a 200×200 bitmap, and it is returned
 * as the camera's "data" extra after the scan button starts an image capture. The test then polls
 * the server until it records which user signed in with that code.
 */
package unique.packagename.features.qrCode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.lanvarex.LanvaRexFragment;
import com.cloudphone.xwebphone.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import provider.LocalProvider;

/** I4: scanning the web page's QR code signs that web session in as the app's user. */
@RunWith(RobolectricTestRunner.class)
public class LoginViaQrCodeActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  /** A photo of a QR code holding text, as the camera app hands it back. */
  private static Bitmap photoOf(String text) throws Exception {
    // The matrix is 200×200, the same size as the bitmap, so each module maps one-to-one to a
    // pixel.
    BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
    Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 200; x++) {
      for (int y = 0; y < 200; y++) {
        // Set modules become black and the rest white, the contrast a decoder expects from a
        // camera shot.
        photo.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
      }
    }
    return photo;
  }

  @Test
  public void scannedCodeSignsTheWebSessionIn() throws Exception {
    provider.server.addUser("alice", "secret", "48500100200");
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("settings_key_user_name", "alice");
    settings.setString("settings_key_password", "secret");
    // Settings are saved before the activity starts, so its sign-in request uses alice's
    // credentials.
    settings.saveSettings();

    String code = provider.server.webLoginCode();
    LoginViaQrCodeActivity activity = Robolectric.buildActivity(LoginViaQrCodeActivity.class).setup().get();
    // Idling attaches the fragment before it is looked up in content_frame.
    shadowOf(Looper.getMainLooper()).idle();
    LanvaRexFragment web = (LanvaRexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    web.scanButton.performClick();
    ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

    shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
        new Intent().putExtra("data", photoOf(code)));
    // Decoding and the request run asynchronously; the loop idles 50 ms a round and fails after 30
    // s.
    long end = System.currentTimeMillis() + 30_000;
    while (provider.server.webLoginOf(code) == null) {
      if (System.currentTimeMillis() > end) throw new AssertionError("no sign-in in 30 s");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    assertEquals("alice", provider.server.webLoginOf(code));
  }
}
