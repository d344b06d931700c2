/*
 * Hosts one of two detail screens inside the base fragment activity: a contact screen, or a
 * found-user screen when the launching intent carries a found user. It also handles the result of
 * a phone permission request by calling a number read from shared preferences.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalvatra.contacts.Contact;

import app.base.BaseFragmentActivity;
import app.contacts.ui.ContactInfoFragment;
import app.contacts.ui.FoundUserInfoFragment;

import unique.packagename.features.search.FoundUser;

public class ContactInfoActivity extends BaseFragmentActivity {

	public static final int NO_FLAGS = 0;

	/**
	 * Stores the contact's sortKey under "EXTRA_LOOKUP_KEY" along with its id. It never sets
	 * "EXTRA_FOUND_USER", so intents built here always lead getFragment to the contact screen.
	 */
	public static Intent createIntent(Context context, Contact contact) {
		Intent intent = new Intent(context, ContactInfoActivity.class);
		intent.putExtra("EXTRA_LOOKUP_KEY", contact.sortKey);
		intent.putExtra("EXTRA_CONTACT_ID", contact.id);
		return intent;
	}
	
	@Override
	public Fragment getFragment() {
		FoundUser foundUser = getIntent().getParcelableExtra("EXTRA_FOUND_USER");
		Fragment fragment;
		// The extra is null when absent, which is the normal case for intents from createIntent.
		if (foundUser == null) {
			fragment = new ContactInfoFragment();
		} else {
			fragment = new FoundUserInfoFragment();
			Bundle args = new Bundle();
			args.putParcelable("p_founduser", foundUser);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 777: {
				// An empty results array, as when the request is interrupted, shows neither the
				// call nor the toast.
				if (grantResults.length > 0) {
					boolean granted = true;
					// Every entry must be granted; a single denial among several permissions
					// blocks the call.
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							granted = false;
						}
					}
					if (granted) {
						// When no number was saved, the default is an empty string, and the call
						// is still attempted with it.
						String number = getSharedPreferences("callthru_number", MODE_PRIVATE)
								.getString("callthru_number", "");
						Intent callIntent = new Intent(Intent.ACTION_CALL,
								Uri.fromParts("tel", Uri.decode(number), null));
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Pinning the package sends the call straight to the platform telecom
						// service rather than to whichever dialer would resolve it.
						callIntent.setPackage("com.android.server.telecom");
						startActivity(callIntent);
					} else {
						Toast.makeText(this, "Required Phone permission to make this call", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
		// super runs for every request code, including 777 after it has been handled here.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
