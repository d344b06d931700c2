/*
 * Runs the contacts sync adapter synchronously on the calling thread for the app account, with no
 * extras, authority or provider and a throwaway SyncResult. It then deletes the Firebase instance
 * id and requests a new one. deleteInstanceId blocks, and an IOException there is logged after the
 * sync has finished.
 */
package app.base;

import android.content.SyncResult;
import android.util.Log;

import app.account.AppAccountAuthenticator;
import app.contacts.sync2.ContactsSyncAdapter;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import unique.packagename.Main;

/**
 * Runs a contacts sync and then resets the Firebase instance id.
 */
public class SyncAndResetRunnable implements Runnable {

    public final Main main;

    public SyncAndResetRunnable(Main main) {
        this.main = main;
    }

    public void run() {
        ContactsSyncAdapter sync = new ContactsSyncAdapter(main.getApplicationContext(), true);
        sync.onPerformSync(AppAccountAuthenticator.getAccount(main.getApplicationContext()), null, null, null, new SyncResult());
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
            FirebaseInstanceId.getInstance().getInstanceId();
        } catch (IOException e) {
            Log.e("Main", "", e);
        }
    }
}
