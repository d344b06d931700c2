/*
 * Receives the contacts-sync result broadcast for Main and continues with event sync only when the
 * CONTACTS_SYNC extra equals ok.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import unique.packagename.Main;

public class ContactsSyncReceiver extends BroadcastReceiver {

    public final Main main;

    public ContactsSyncReceiver(Main main) {
        this.main = main;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("Main", "mContactsSyncBroadcastReceiver catch intent " + intent.getExtras());

        String res = intent.getStringExtra("com.cloudphone.xwebphone.CONTACTS_SYNC");
        // Putting the constant first handles a missing extra; any other value, or null, leaves the
        // broadcast without effect.
        if ("ok".equals(res)) {
            Log.e("Main", "mContactsSyncBroadcastReceiver catch intent2");
            Main.setupEventsSync(main);
        }
    }
}
