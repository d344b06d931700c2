/*
 * Checks that the image viewer's save menu item copies the shown file, byte for byte, into the
 * public folder under the same name and shows the confirmation toast.
 */
package unique.packagename.features.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import com.cloudphone.xwebphone.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import unique.packagename.util.StorageUtils;

/** G1: a contact's or group's photo in full screen, saved to the public folder from the menu. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
  @Test
  public void shownPhotoIsSavedToThePublicFolder() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The saved copy is expected under this same file name in the public root folder.
    File photo = new File(app.getCacheDir(), "bobav.jpg");
    // The bytes are only written and compared as they are.
    Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 7, 7, (byte) 0xFF, (byte) 0xD9});
    ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class,
        new Intent(app, ImageViewer.class).putExtra("extra_uri", Uri.fromFile(photo))).setup().get();

    // The item is passed straight to onOptionsItemSelected, so no menu is inflated.
    viewer.onOptionsItemSelected(new RoboMenuItem(R.id.viewer_menu_save));
    assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(StorageUtils.getPublicRootDir() + "bobav.jpg").toPath()));
    assertEquals(app.getString(R.string.viewer_save_confirmation), ShadowToast.getTextOfLatestToast());
  }
}
