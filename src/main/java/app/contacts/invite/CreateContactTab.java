/*
 * Fragment tab whose title is the create-contact string resource, ignoring the passed context.
 */
package app.contacts.invite;

import android.content.Context;

import com.cloudphone.xwebphone.R;

import app.base.TrackedFragment;

public class CreateContactTab extends TrackedFragment {
	@Override
	public String getTitle(Context context) {
		return getString(R.string.add_contact_create_tab);
	}
}
