/*
 * Click handler for a filter button: any click calls setFilter(BUDDY) on the given fragment, which
 * highlights that button and reloads the contacts list.
 */
package app.contacts.list;

import android.view.View;

import unique.packagename.contacts.model.ContactsFilter;

public class BuddyFilterClickListener implements View.OnClickListener{
	public final ContactsListFragment fragment;
	public BuddyFilterClickListener(ContactsListFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.setFilter(ContactsFilter.BUDDY);
	}	
}
