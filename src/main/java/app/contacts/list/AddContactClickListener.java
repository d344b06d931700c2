/*
 * Starts the add-contact screen when the bound view is clicked, launching AddContactActivity from
 * the given fragment's activity through the fragment's own startActivity.
 */
package app.contacts.list;

import android.content.Intent;
import android.view.View;

import unique.packagename.contacts.add.AddContactActivity;

public class AddContactClickListener implements View.OnClickListener {
    public final ContactListFragment fragment;

    public AddContactClickListener(final ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        Intent addContactIntent = new Intent(fragment.getActivity(), AddContactActivity.class);
        fragment.startActivity(addContactIntent);
    }
}
