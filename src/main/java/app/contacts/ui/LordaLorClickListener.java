/*
 * Starts LordaLorActivity for the fragment's current contact and passes it as an intent extra. For
 * putExtra to accept it, Contact has to be Serializable or Parcelable.
 */
package app.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvatra.contacts.Contact;

import unique.packagename.features.lordalor.LordaLorActivity;

public class LordaLorClickListener implements View.OnClickListener
{
	public final ContactInfoFragment	fragment;

	public LordaLorClickListener(ContactInfoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		ContactInfoFragment fragment = this.fragment;
		Context ctx = fragment.getContext();
		Contact contact = fragment.contact;
		int defaultValue = LordaLorActivity.defaultValue;
		Intent intent = new Intent(ctx, LordaLorActivity.class);
		// LordaLorActivity must read the contact back under the same "extra_contact" key.
		intent.putExtra("extra_contact", contact);
		fragment.startActivity(intent);
	}
}
