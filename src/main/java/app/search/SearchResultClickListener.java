/*
 * Opens the contact details screen for a tapped search result. The result's phone number is looked
 * up among local contacts. A match with a positive id opens the screen for that contact; otherwise
 * the found user itself travels in the EXTRA_FOUND_USER extra.
 */
package app.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.jalvatra.contacts.Contact;

import app.contacts.ui.ContactSelectionMarker;
import app.contacts.ui.ContactsDao;
import app.device.CommonUtils;

import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.features.search.FoundUser;

public class SearchResultClickListener implements AdapterView.OnItemClickListener {
    public final SearchContactFragment fragment;

    public SearchResultClickListener(SearchContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FoundUser user = this.fragment.adapter.users.get(position);
        ContactSelectionMarker dao = CommonUtils.contactLookup;
        String phoneNumber = user.phoneNumber;
        Contact contact = ((ContactsDao) dao).findContact(phoneNumber, false);
        // A missing contact maps to -1, so the branch below handles it the same way as any
        // non-positive id.
        long contactId = contact != null ? contact.id : -1L;
        Intent intent;
        if (contactId > 0L) {
            intent = ContactInfoActivity.createIntent(this.fragment.getActivity(), contact);
        } else {
            intent = new Intent(this.fragment.getActivity(), ContactInfoActivity.class);
            intent.putExtra("EXTRA_FOUND_USER", user);
        }
        this.fragment.getActivity().startActivity(intent);
    }
}
