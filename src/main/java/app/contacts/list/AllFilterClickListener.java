/*
 * Click handler for a filter button: any click calls setFilter(ALL) on the given fragment, which
 * highlights that button and reloads the contacts list.
 */
package app.contacts.list;

import android.view.View;

import unique.packagename.contacts.model.ContactsFilter;

public class AllFilterClickListener implements View.OnClickListener{
	public final ContactsListFragment fragment;
	public AllFilterClickListener(ContactsListFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.setFilter(ContactsFilter.ALL);
	}	
}
