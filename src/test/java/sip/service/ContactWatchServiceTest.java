/*
 * Starts ContactWatchService under Robolectric, checks that the "contactChange" preference is not
 * yet set, then reports a change to one contact's URI and checks that, once the service's looper
 * has run, the flag reads true.
 */
package sip.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A6: while the app is in the background, a change to the phone's contacts is noted for the next contacts sync. */
@RunWith(RobolectricTestRunner.class)
public class ContactWatchServiceTest {

  @Test
  public void aContactChangeIsRecorded() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    // startCommand(0, 1) delivers a start with no flags and start id 1, so the service goes
    // through its start path and not only onCreate.
    ContactWatchService service = Robolectric.buildService(ContactWatchService.class).create().startCommand(0, 1).get();
    // The service works on its own looper; idling it runs any start-up work queued there before
    // the first check.
    shadowOf(service.looper).idle();
    assertFalse(prefs.getBoolean("contactChange", false));

    // The URI is the Contacts content URI with "7" appended, so the test passes only if the
    // service hears a change to a single contact below the base URI.
    RuntimeEnvironment.getApplication().getContentResolver()
        .notifyChange(ContactsContract.Contacts.CONTENT_URI.buildUpon().appendPath("7").build(), null);
    // Idling the service looper again lets the change's handling run before the flag is read.
    shadowOf(service.looper).idle();
    assertTrue(prefs.getBoolean("contactChange", false));
  }
}
