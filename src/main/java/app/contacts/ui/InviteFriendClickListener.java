/*
 * Opens the system insert-contact screen prefilled from the fragment's found user, with request
 * code 11, then stores the builder on the fragment as contactEditLauncher. The name is userName
 * when it is set, otherwise first and last name joined by a space.
 */
package app.contacts.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.contacts.invite.ContactIntentBuilder;

import unique.packagename.features.search.FoundUser;

public class InviteFriendClickListener implements View.OnClickListener
{
	public final ContactInfoFragment	fragment;

	public InviteFriendClickListener(ContactInfoFragment fragment)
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
		// A leading plus is added when missing, so 4912345 becomes +4912345; empty or null numbers
		// pass through unchanged.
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
		Intent intent = intentBuilder.createInsertIntent();

		fragment.startActivityForResult(intent, 11);
		fragment.contactEditLauncher = intentBuilder;
	}
}
