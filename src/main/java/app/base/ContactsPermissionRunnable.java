/*
 * Chooses between starting a contacts sync and going straight to event sync. It calls
 * setupEventsSync directly when read or write contacts permission is missing, or when
 * startContactsSyncIfNeeded returns false. AuthTokenThread posts it to the UI thread.
 */
package app.base;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import unique.packagename.Main;

public class ContactsPermissionRunnable implements Runnable {

    public final Main main;

    public ContactsPermissionRunnable(Main main) {
        this.main = main;
    }

    public void run() {
        if (ContextCompat.checkSelfPermission(main, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(main, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Main.setupEventsSync(main);
        } else {
            if (!Main.startContactsSyncIfNeeded(main)) {
                Main.setupEventsSync(main);
            }
        }
    }
}
