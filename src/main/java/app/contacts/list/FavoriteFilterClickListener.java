/*
 * Click handler for a filter button: any click calls setFilter(FAVORITE) on the given fragment,
 * which highlights that button and reloads the contacts list.
 */
package app.contacts.list;

import android.view.View;

import unique.packagename.contacts.model.ContactsFilter;

public class FavoriteFilterClickListener implements View.OnClickListener{
	public final ContactsListFragment fragment;
	public FavoriteFilterClickListener(ContactsListFragment fragment){
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		fragment.setFilter(ContactsFilter.FAVORITE);
	}	
}
