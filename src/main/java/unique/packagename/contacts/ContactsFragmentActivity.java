/*
 * Opens the contact list, choosing a single-pick or multiple-pick list fragment from the filter
 * and mode ordinals in the launching intent. It keeps the soft keyboard hidden on entry and lets
 * the layout resize when the keyboard appears.
 */
package unique.packagename.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.contacts.list.ContactListFragment;
import app.contacts.list.ContactMultiplePickFragment;

import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;

public class ContactsFragmentActivity extends BaseFragmentActivity {

	public static Intent createIntent(Context context, ContactPickMode mode, ContactsFilter filter) {
		Intent intent = new Intent(context, ContactsFragmentActivity.class);
		// Enums travel as ordinals, so getFragment depends on both enums keeping their constant
		// order; reordering them changes the meaning of stored extras.
		intent.putExtra("type", filter.ordinal());
		intent.putExtra("mode", mode.ordinal());
		return intent;
	}

	@Override
	public Fragment getFragment() {
		if (getIntent() != null) {
			// A missing "type" extra gives values()[1] and a missing "mode" gives values()[0]. An
			// out-of-range ordinal throws ArrayIndexOutOfBoundsException.
			ContactsFilter filter = ContactsFilter.values()[getIntent()
					.getIntExtra("type", 1)];
			ContactPickMode mode = ContactPickMode.values()[getIntent().getIntExtra("mode", 0)];
			// Only the mode with ordinal 1 uses the multiple-pick fragment. Every other mode uses
			// the plain list with false as its third argument.
			if (mode.ordinal() != 1) {
				return ContactListFragment.newInstance(filter, mode, false);
			} else {
				return ContactMultiplePickFragment.newInstance(filter, mode);
			}
		} else {
			// Without an intent, the full list opens in normal mode with the third argument set to
			// true.
			return ContactListFragment.newInstance(ContactsFilter.ALL, ContactPickMode.NORMAL, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// ADJUST_RESIZE shrinks the window for the keyboard, and STATE_ALWAYS_HIDDEN keeps the
		// keyboard closed when the screen opens.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

}
