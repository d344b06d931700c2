/*
 * Lets the user pick a contact and returns the choice to the caller through setResult.
 * createIntent packs the filter and the pick mode as enum ordinals. onCreate turns the mode back
 * into a ContactPickMode before the superclass sets up, and getFragment builds the list from the
 * inherited filter and that mode. Whichever pick callback fires returns RESULT_OK and finishes.
 */
package unique.packagename.features.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.contacts.list.ContactListFragment;

import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.messages.MessageCreateActivity;

/**
 * Activity for picking a contact from a list.
 * Returns either the picked phone uri or the picked contact id.
 */
public class ContactPickerActivity extends MessageCreateActivity {
	public ContactPickMode pickMode;

	/**
	 * Enums travel as ordinals, so the sender and the receiver must share the same enum order.
	 */
	public static Intent createIntent(Context context, ContactsFilter filter,
			ContactPickMode mode, boolean free) {
		Intent intent = new Intent(context, ContactPickerActivity.class);
		intent.putExtra("type", filter.ordinal());
		intent.putExtra("free", free);
		intent.putExtra("extra_mode", mode.ordinal());
		return intent;
	}

	@Override
	public Fragment getFragment() {
		return ContactListFragment.newInstance(filter, pickMode, false);
	}

	@Override
	public String getTitleText() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The mode is read before super.onCreate so it is already set if creation calls
		// getFragment. When the extra is absent, the default ordinal 4 needs at least five
		// constants in values().
		pickMode = ContactPickMode.values()[getIntent().getIntExtra("extra_mode", 4)];
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onContactPicked(SipUri uri, boolean isFree, Contact contact) {
		Intent intent = new Intent();
		// Only the uri goes back; isFree and contact are not passed to the caller.
		intent.putExtra("extra_phone", uri);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onContactSelected(long contactId, String maybePhoneForThisContact) {
		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
