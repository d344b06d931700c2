/*
 * Shows a warning dialog saying the session has expired, whose single OK button is handled by
 * CancelClickListener. logoutAccount is a static helper taking this activity. It cancels contacts
 * sync for the app account and removes the account through AccountManager, reporting back via
 * DialogAccountCallback. When no account exists it exits the application instead.
 */
package unique.packagename.features;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.account.AppAccountAuthenticator;
import app.core2.CancelClickListener;
import app.core2.DialogAccountCallback;
import unique.packagename.VippieApplication;

public class DialogReceiver extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Warning");
        builder.setMessage("Your session has expired. Please login again");
        // Non-cancellable, so back presses and outside taps cannot dismiss it and OK is the only
        // way out.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new CancelClickListener(this));
        builder.setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void logoutAccount(final DialogReceiver activity) {
        AccountManager man     = AccountManager.get(activity);
        final Account  account = AppAccountAuthenticator.getAccount(activity);
        if (account != null) {
            // Contacts sync is cancelled before removal so it does not keep running against the
            // account being removed.
            ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
            man.removeAccount(account, new DialogAccountCallback(activity), null);
        } else {
            VippieApplication.exitApplication();
        }
    }
}
