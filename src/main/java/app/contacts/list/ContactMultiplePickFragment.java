/*
 * Multi-select contact picker that gathers checked contact ids and hands back the matching
 * contacts when the invite area is clicked. Ids in the launching intent's "contacts" extra become
 * the loader factory's excluded ids, and search text restarts loader 1 with the new query.
 * onItemClick keeps selectedIds in step with each row's checked state, and onLoadFinished rechecks
 * those ids after every reload. The result goes to a host implementing OnContactsPickedListener,
 * or otherwise back through setResult before the activity finishes.
 */
package app.contacts.list;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;

import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.device.CommonUtils;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;

public class ContactMultiplePickFragment extends ContactsListFragment {
    public interface OnContactsPickedListener {
        void onContactsPicked(ArrayList<Contact> contacts);
    }

    /**
     * A HashSet, so the order of contacts handed back is not tied to list order.
     */
    public Set<Long> selectedIds = new HashSet<>();

    public static ContactMultiplePickFragment newInstance(ContactsFilter type, ContactPickMode pickMode) {
        ContactMultiplePickFragment result = new ContactMultiplePickFragment();

        Bundle args = new Bundle();
        args.putInt("type", type.ordinal());
        args.putInt("mode", pickMode.ordinal());
        result.setArguments(args);

        return result;
    }

    @Override
    public void onQueryChanged(String q) {
        if (isAdded()) {
            // Empty text is stored as null so the loader treats it as no search; while detached
            // the query is ignored.
            filterState.searchQuery = TextUtils.isEmpty(q) ? null : q;
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();
        if (intent != null) {
            if (intent.hasExtra("contacts")) {
                filterState.excludedIds = intent.getStringArrayExtra("contacts");
            }
        }

        adapter = new ContactsListAdapter(getActivity(), filterState, pickMode, R.layout.contacts_multiple_choice_row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        result.findViewById(R.id.bottom_bar).setVisibility(View.GONE);

        result.findViewById(R.id.contacts_invite_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each selected id is resolved to a Contact through CommonUtils.contactLookup at
                // click time, giving one list entry per selected id.
                ArrayList<Contact> selectedContacts = new ArrayList<>(selectedIds.size());
                for (long selectedId : selectedIds) {
                    selectedContacts.add(CommonUtils.contactLookup.getContactById(selectedId));
                }

                String summary = "selected contacts:" + selectedContacts;
                // A listener host receives the list directly and stays open; any other host gets
                // RESULT_OK with the list under "key_multiple_contacts_picked" and is finished.
                if (getActivity() instanceof OnContactsPickedListener) {
                    ((OnContactsPickedListener) getActivity()).onContactsPicked(selectedContacts);
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putParcelableArrayListExtra("key_multiple_contacts_picked", selectedContacts);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    getActivity().finish();
                }
            }
        });

        setActionBarTitleRes(R.string.contacts_invite_title);

        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Selection mirrors the row's Checkable state at click time: checked adds the id,
        // unchecked removes it, and non-Checkable rows change nothing.
        if (view instanceof Checkable) {
            if (((Checkable) view).isChecked()) {
                selectedIds.add(l);
            } else {
                selectedIds.remove(l);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor o) {
        super.applyLoadedCursor(loader, (Cursor) o);

        // Rechecks rows by id because a new search reloads the list and shifts positions; rows are
        // never unchecked here.
        if (!selectedIds.isEmpty()) {
            for (int i = 0; i < adapter.getCount(); i++) {
                if (selectedIds.contains(adapter.getItemId(i))) {
                    getListView().setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public ContactsLoaderFactory createFilterState() {
        return new ContactsLoaderFactory(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_multiple_choice_fragment;
    }
}
