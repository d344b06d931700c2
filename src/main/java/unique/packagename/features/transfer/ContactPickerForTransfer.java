/*
 * Contact list limited to buddies that returns the picked contact's id as the "contactId" extra
 * with RESULT_OK, the key TransferActivity reads in onActivityResult.
 */
package unique.packagename.features.transfer;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.contacts.list.ContactListFragment;
import app.contacts.list.ContactsListFragment;

import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;

public class ContactPickerForTransfer extends BaseFragmentActivity implements ContactsListFragment.ContactIdListener
{
	@Override public Fragment getFragment() {
		return ContactListFragment.newInstance(ContactsFilter.BUDDY, ContactPickMode.PICK_CONTACT_ID, false);
	}

	/**
	 * The phone argument is ignored; TransferActivity looks the number up again from the id.
	 */
	@Override public void onContactSelected(long contactId, String maybePhoneForThisContact) {
		Intent intent = new Intent();
		intent.putExtra("contactId", contactId);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
