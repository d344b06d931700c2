package unique.packagename.registration.contactsSynchronization;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cloudphone.xwebphone.R;

import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;

import unique.packagename.Main;

/**
 * Represents the Contacts Synchronization Options activity.
 *
 */
public class SynchronizationOptionsActivity extends AppCompatActivity {
    public static final int DEFAULT_POSITION = 0;

    /**
     * Method of the base class for handling the event of pressing the "back" button.
     * Intent is used to start the main menu and then call the superclass method
     * of the event of pressing the "back" button.
     */
    @Override
    public void onBackPressed() {
        // Main is started before super finishes this activity, so Back always leads to Main rather
        // than to whatever was below.
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);

        super.onBackPressed();
    }

    /**
     * Method of the base class to create the contacts synchronization options activity.
     * @param savedInstanceState Saved activity instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synchronization_options_activity);

        final TextView title = (TextView) findViewById(R.id.contacts_synchronization_title);
        title.setText(String.format(
                getString(R.string.contacts_synchronization_title),
                getString(org.webrtc.R.string.app_name)));

        final TextView description =
                (TextView) findViewById(R.id.contacts_synchronization_description);
        description.setText(getString(R.string.contacts_synchronization_description));

        final Account account = AppAccountAuthenticator.getAccount(this);

        final AccountManager am = AccountManager.get(this);

        // addAccount runs asynchronously and uses this activity to launch the account setup
        // screen. Its result is not awaited here.
        if (account == null) {
            String type = getText(R.string.account_type).toString();
            AccountManager.get(this).addAccount(type, null, null, null, this, null, null);
        }

        final TextView buttonOk = (TextView) findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is stored as the string "true" in the account's user data.
                Account current = account != null ? account
                        : AppAccountAuthenticator.getAccount(SynchronizationOptionsActivity.this);
                if (current != null) {
                    am.setUserData(
                            current, "contacts_sync_upload_contact_enable", "true");
                }

                startActivity(new Intent(SynchronizationOptionsActivity.this, Main.class));
                finish();
            }
        });

        final TextView buttonCancel = (TextView) findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(SynchronizationOptionsActivity.this, Main.class));
                finish();
            }
        });
    }
    /**
     * Method of the base class called once before the activity is destroyed. Checks the
     * synchronization permission and if the permission is present automatic
     * synchronization is enabled for the account's contacts.
     */
    @Override
    public void onDestroy() {
        // This runs on every destroy, including after OK, Cancel, Back and configuration changes.
        SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
        /** Synchronization Permissions is present
         * Start automatic synchronization of contacts*/
        if (settingsManager.checkContactsSyncPermission()
                && ContextCompat.checkSelfPermission(SynchronizationOptionsActivity.this, 
                		Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED 
                && ContextCompat.checkSelfPermission(SynchronizationOptionsActivity.this, 
                		Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED ) {
            // The account is looked up again because one may have been added since onCreate.
            // "com.android.contacts" is the contacts provider authority.
            ContentResolver.setSyncAutomatically(AppAccountAuthenticator.getAccount(this), 
            		"com.android.contacts", true);
        }

        super.onDestroy();
    }
   
}
