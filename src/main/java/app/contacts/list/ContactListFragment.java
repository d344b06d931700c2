/*
 * Shows a searchable contact list and adapts its controls to the inherited pick mode. Search text
 * from onQueryChanged becomes the query in the fragment's ContactsLoaderFactory and restarts
 * loader 1, and onLoadFinished reapplies checked rows from selectedIds after each reload. In
 * NORMAL mode it offers an add button and a context menu; in PICK_MULTIPLE_VIPPIE_NUMBER mode
 * clicks toggle ids in selectedIds instead of opening items. Whether the list or a permission
 * panel is shown depends on the contacts read and write permissions, checked in onCreateView and
 * switchable later through setContactsVisible.
 */
package app.contacts.list;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.HashSet;
import java.util.Set;

import app.account.AppAccountAuthenticator;
import app.device.CommonUtils;
import app.dialog.PhoneNumberParser;
import app.groupchat.callback.Refreshable;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;

public class ContactListFragment extends ContactsListFragment {
    public ContactRowView footerView;
    public FloatingActionButton addFab;
    /**
     * Ids picked in PICK_MULTIPLE_VIPPIE_NUMBER mode, kept across reloads so onLoadFinished can
     * recheck them by id after positions shift.
     */
    public Set<Long> selectedIds = new HashSet<>();
    public RelativeLayout notAllowedLayout, contactsLayout;

    /**
     * Enums are stored as ordinals under "type" and "mode", so reordering ContactsFilter or
     * ContactPickMode constants changes what saved arguments mean.
     */
    public static ContactListFragment newInstance(ContactsFilter type, ContactPickMode selectMultiple, boolean isTypeChangeAllowed) {
        ContactListFragment result = new ContactListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type.ordinal());
        args.putInt("mode", selectMultiple.ordinal());
        args.putBoolean("isTypeChangeAllowed", isTypeChangeAllowed);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onQueryChanged(String q) {
        // getLoaderManager and getListView need an attached fragment, so queries arriving while
        // detached are dropped. An empty query is stored as null, which the loader factory treats
        // as no search, e.g. by choosing the plain contacts URI for ALL and FAVORITE.
        if (isAdded()) {
            filterState.searchQuery = !TextUtils.isEmpty(q) ? q : null;
            getLoaderManager().restartLoader(1, null, this);

            if (pickMode.ordinal() == 3) {
                // offer the typed text as a number entry when it looks like a phone number
                if (q != null && q.length() >= 3 && PhoneNumberParser.isPhoneNumber(q)) {
                    // Only one footer row exists at a time: it is built on the first number-like
                    // query and afterwards just relabelled, e.g. typing "123" then "1234" keeps
                    // the same row. Queries under three characters never show it.
                    if (footerView == null) {
                        footerView = new ContactRowView(getContext());
                        footerView.nameView.setText(q);
                        footerView.setOnClickListener(new DialClickListener(this));
                        getListView().addFooterView(footerView);
                    } else {
                        footerView.nameView.setText(q);
                    }
                } else if (footerView != null) {
                    getListView().removeFooterView(footerView);
                    footerView = null;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new ContactsListAdapter(getActivity(), filterState, pickMode, R.layout.contacts_list_row);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        addFab = (FloatingActionButton) result.findViewById(R.id.contacts_add_fab);
        // The add button appears only in NORMAL mode, where a click opens the add-contact screen.
        if (pickMode == ContactPickMode.NORMAL) {
            addFab.setVisibility(View.VISIBLE);
            addFab.setOnClickListener(new AddContactClickListener(this));
        } else {
            addFab.setVisibility(View.GONE);
        }

        // Any pick mode ordinal other than 2, 6 or 8 gets the generic contacts title.
        switch (pickMode.ordinal()) {
            case 2:
                setActionBarTitleRes(R.string.vippie_share);
                break;

            case 6:
                setActionBarTitleRes(R.string.tell_who_invites_you);
                break;

            case 8:
                setActionBarTitleRes(R.string.more_tell_friends);
                break;

            default:
                setActionBarTitleRes(R.string.contacts_title);
                break;
        }

        notAllowedLayout = result.findViewById(R.id.not_allowed_access);
        contactsLayout = result.findViewById(R.id.contacts_list);
        RelativeLayout setting = result.findViewById(R.id.allow_access_contacts_button);
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] permissions = {
                        Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS

                };
                // With both permissions held, the app is relaunched through its launch intent with
                // CLEAR_TOP and this activity finished, but only when the sync-state value on the
                // app account is empty or absent; otherwise the click does nothing.
                if (CommonUtils.hasPermissions(getActivity(), permissions)) {
                    Account account = AppAccountAuthenticator.getAccount(getActivity());
                    AccountManager accountManager = AccountManager.get(getActivity());
                    String syncState = accountManager.getUserData(account, "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC");
                    if (TextUtils.isEmpty(syncState)) {
                        accountManager.setUserData(AppAccountAuthenticator.getAccount(getActivity()), "com.cloudphone.xwebphone.CONTACTS_FINISHED_SYNC", "");
                        Intent i = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(getActivity().getPackageName());
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        getActivity().finish();

                    }
                } else {
                    // Request code 99 identifies this request in the activity's permission-result
                    // callback.
                    CommonUtils.requestPermissions(getActivity(), "We require Contact Permission.", 99, permissions);
                }
            }
        });
        // The list is shown only when both permissions are granted, otherwise the permission
        // panel; neither branch hides the other view, which setContactsVisible does.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            contactsLayout.setVisibility(View.VISIBLE);
        else {
            notAllowedLayout.setVisibility(View.VISIBLE);
        }
        return result;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Toggles membership: a click on a selected id removes it, any other click adds it, and a
        // Refreshable host activity is told to refresh.
        if (pickMode == ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER) {
            if (selectedIds.contains(l)) {
                selectedIds.remove(l);
            } else {
                selectedIds.add(l);
            }
            if (getActivity() instanceof Refreshable) {
                ((Refreshable) getActivity()).refresh();
            }
        } else {
            super.onItemClick(adapterView, view, i, l);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor o) {
        super.applyLoadedCursor(loader, (Cursor) o);

        // Checks are reapplied by id after each reload, e.g. an id selected at position 2 that now
        // sits at position 5 is checked at 5. Rows are only checked here, never unchecked.
        if (pickMode == ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER) {
            if (!selectedIds.isEmpty()) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (selectedIds.contains(adapter.getItemId(i))) {
                        getListView().setItemChecked(i, true);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        Log.e("TESTY", "onResume w contactlist");
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only NORMAL mode gets a context menu on the list.
        if (pickMode == ContactPickMode.NORMAL) {
            registerForContextMenu(getListView());
        }
    }

    @Override
    public ContactsLoaderFactory createFilterState() {
        return new ContactsLoaderFactory(getActivity());
    }

    @Override
    public int getLayoutId() {
        return R.layout.contact_list_fragment;
    }


    /**
     * Always gives the two views opposite visibilities; the null checks mean a call before
     * onCreateView has bound them changes nothing.
     */
    public void setContactsVisible(boolean visible) {
        if (visible) {
            if (contactsLayout != null)
                contactsLayout.setVisibility(View.VISIBLE);
            if (notAllowedLayout != null)
                notAllowedLayout.setVisibility(View.GONE);
        } else {
            if (contactsLayout != null)
                contactsLayout.setVisibility(View.GONE);
            if (notAllowedLayout != null)
                notAllowedLayout.setVisibility(View.VISIBLE);
        }
    }
}
