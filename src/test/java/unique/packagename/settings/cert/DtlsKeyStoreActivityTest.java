package unique.packagename.settings.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.prefs.file.CertChooserFragment;
import com.cloudphone.xwebphone.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** I2: the DTLS key pair: typed or read from a file, saved, and shown again on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class DtlsKeyStoreActivityTest {

  private static CertChooserFragment open() {
    DtlsKeyStoreActivity activity = Robolectric.buildActivity(DtlsKeyStoreActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return (CertChooserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  @Test
  public void keysTypedOrReadFromFileAreSavedAndShownAgain() throws Exception {
    CertChooserFragment keys = open();
    keys.privateKeyView.setText("-----BEGIN PRIVATE KEY-----");

    // "From file" on the public key field picks a document; its text fills the field
    RoboMenuItem fromFile = new RoboMenuItem(1);
    fromFile.setGroupId(R.id.public_key_pem);
    keys.onContextItemSelected(fromFile);
    Intent pick = shadowOf(keys.getActivity()).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
    File pem = File.createTempFile("public", ".pem");
    Files.write(pem.toPath(), "-----BEGIN PUBLIC KEY-----\n".getBytes());
    keys.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pem)));
    assertEquals("-----BEGIN PUBLIC KEY-----\n", keys.publicKeyView.getText().toString());

    keys.getView().findViewById(R.id.save).performClick();
    assertTrue(keys.getActivity().isFinishing());

    CertChooserFragment again = open();
    assertEquals("-----BEGIN PRIVATE KEY-----\n", again.privateKeyView.getText().toString());
    assertEquals("-----BEGIN PUBLIC KEY-----\n", again.publicKeyView.getText().toString());
  }
}
