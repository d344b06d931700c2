/*
 * Registers a ContentProvider under the media store authority so the picker reads a fixed set of
 * three images. The tests drive the album list and the album's photo list by clicking RecyclerView
 * children. The first test checks the album list's order and counts, and checks that tapping a
 * photo returns its content URI as the picker's result. The second limits the picker to one item
 * and checks that a second photo is not added. tap() waits for the target row to exist before
 * clicking it, since the lists fill after loading.
 */
package unique.packagename.features.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.gallery.ImageAlbumFragment;
import app.gallery.MediaPickerFragment;
import com.cloudphone.xwebphone.R;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unique.packagename.messages.Chats;

/** G2: picking a photo from the device's albums for a chat. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

  /** The device's media store: three photos, two of them in "Camera". */
  public static class DeviceMedia extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      // The cursor takes the caller's projection as its columns, and each row supplies four values
      // in order. The projection must therefore have exactly four columns, or addRow throws.
      MatrixCursor c = new MatrixCursor(projection);
      // Only the external images URI has rows, and any other query gets an empty cursor.
      if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
        c.addRow(new Object[] {"11", "Camera", "300", "/sdcard/DCIM/Camera/a.jpg"});
        c.addRow(new Object[] {"12", "Screenshots", "200", "/sdcard/Pictures/Screenshots/b.png"});
        c.addRow(new Object[] {"13", "Camera", "100", "/sdcard/DCIM/Camera/c.jpg"});
      }
      return c;
    }

    @Override
    public String getType(Uri uri) {
      // Every URI reports the same MIME type.
      return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      // Writes have no effect: insert returns null, and delete and update report zero rows.
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  private static void tap(RecyclerView list, int position) {
    // Waits until the row at the position exists, since the adapter fills after loading.
    Chats.waitUntil(() -> list.getChildCount() > position);
    list.getChildAt(position).performClick();
  }

  @Test
  public void cameraAlbumListsItsPhotosAndATapReturnsThatPhoto() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    // This must happen before the picker is built so that its first query reaches this provider.
    Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class).setup().get();
    // Page 0 of the picker's adapter holds the album list.
    ImageAlbumFragment albums = (ImageAlbumFragment) picker.adapter.getItem(0);

    // "all files" first, then the albums by their newest photo
    Chats.waitUntil(() -> albums.recyclerView.getChildCount() == 3);
    assertEquals("Camera", ((TextView) albums.recyclerView.getChildAt(1).findViewById(R.id.album_title)).getText().toString());
    // Camera shows 2 because rows 11 and 13 name that album.
    assertEquals("2", ((TextView) albums.recyclerView.getChildAt(1).findViewById(R.id.album_size)).getText().toString());
    tap(albums.recyclerView, 1);
    // Runs the transaction queued by the album tap so the photo list tagged fr can be found.
    picker.getSupportFragmentManager().executePendingTransactions();
    MediaPickerFragment camera = (MediaPickerFragment) picker.getSupportFragmentManager().findFragmentByTag("fr");
    // Position 1 of the Camera list is the photo with id 13, as the returned URI below shows.
    tap(camera.recyclerView, 1);

    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    ArrayList<Uri> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("multi_uris");
    // Appending the id to the images URI gives that photo's content URI, here ending in /13.
    assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "13"), picked.get(0));
  }

  @Test
  public void withOnePickLeftASecondPhotoIsNotPicked() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    // eight photos are already attached to the message, so one more may be picked
    MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class,
        new Intent(app, MediaPickerActivity.class).putExtra("max_items", 1)).setup().get();
    ImageAlbumFragment albums = (ImageAlbumFragment) picker.adapter.getItem(0);
    // No separate wait is needed here, because tap() itself waits for the Camera row.
    tap(albums.recyclerView, 1);
    picker.getSupportFragmentManager().executePendingTransactions();
    MediaPickerFragment camera = (MediaPickerFragment) picker.getSupportFragmentManager().findFragmentByTag("fr");
    Chats.waitUntil(() -> camera.recyclerView.getChildCount() > 1);
    // The long click selects the first photo and uses up the one allowed pick.
    camera.recyclerView.getChildAt(0).performLongClick();
    tap(camera.recyclerView, 1);

    // The tap on the second photo is refused, so the selection stays at one.
    assertEquals(1, camera.adapter.getSelectedCount());
  }
}
