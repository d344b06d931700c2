/*
 * Fills a ContactIntentBuilder from the fragment's found user the same way as the insert flow, but
 * launches the contact picker with request code 10. The builder is not used to build the intent;
 * it is only stored on the fragment as contactEditLauncher for later use.
 */
package app.contacts.ui;

import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import app.contacts.invite.ContactIntentBuilder;

import unique.packagename.features.search.FoundUser;

public class PickContactClickListener implements View.OnClickListener
{
	public final ContactInfoFragment	fragment;

	public PickContactClickListener(ContactInfoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		ContactInfoFragment fragment = this.fragment;
		ContactIntentBuilder intentBuilder = new ContactIntentBuilder();
		FoundUser user = fragment.foundUser;
		String phoneNumber = user.phoneNumber;
		// A leading plus is added to numbers that lack one, so 4912345 becomes +4912345; empty or
		// null numbers stay as they are.
		if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.startsWith("+")) {
			phoneNumber = "+" + phoneNumber;
		}
		intentBuilder.phone = phoneNumber;
		if (!TextUtils.isEmpty(user.userName)) {
			intentBuilder.name = user.userName;
		} else {
			intentBuilder.name = user.firstName + " " + user.lastName;
		}
		intentBuilder.email = user.email;
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

		fragment.startActivityForResult(intent, 10);
		fragment.contactEditLauncher = intentBuilder;
	}
}
