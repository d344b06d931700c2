/*
 * Lists contacts from loaders built by a subclass-supplied ContactsLoaderFactory and, depending on
 * the pick mode in its arguments, either opens a contact's details or hands a chosen contact,
 * number or id back to the host activity. The factory object holds the shared filter, search query
 * and selected label and builds two loaders: id 1 for the visible list and id 10 for raw contacts
 * that go to the adapter's index. Filter buttons call setFilter, which restarts loader 1, and
 * search text goes to onQueryChanged. A finished list load passes through applyLoadedCursor, which
 * for a buddy search merges in phone-number matches. Both loaders and the content observer that
 * redraws the adapter are set up only when READ_CONTACTS and WRITE_CONTACTS are both granted.
 */
package app.contacts.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.base.TrackedListFragment;
import app.account.AppAccountAuthenticator;
import app.contacts.invite.ContactIntentBuilder;
import app.contacts.sync2.ContactsSyncAdapter;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactInfoActivity;
import unique.packagename.contacts.model.ContactsFilter;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.util.imageloader.AppImageLoader;
import app.device.CommonUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

/**
 * Subclasses provide createFilterState and getLayoutId, and must set the adapter field before
 * onActivityCreated hands it to the list; applyLoadedCursor casts that adapter to
 * ContactsListAdapter for loader 1.
 */
public abstract class ContactsListFragment extends TrackedListFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, SearchQueryListener {
    /**
     * Registered in onCreateView only when both contacts permissions are granted; unregistered in
     * onDestroy.
     */
    public ContentObserver contactObserver;

    /**
     * Called once in onCreate; the returned object carries the filter, search query and selected
     * label for the fragment's lifetime.
     */
    public abstract ContactsLoaderFactory createFilterState();

    public ContactsLoaderFactory filterState;
    /**
     * Restored from saved state. When it is 0, onActivityCreated applies the filter from
     * filterState, so a non-zero restored value skips that first load.
     */
    public int selectedItem = 0;
    /**
     * Read from the isTypeChangeAllowed argument with default true. With no arguments at all it
     * stays false, so onCreateView hides the bottom bar holding the filter buttons.
     */
    public boolean typeChangeAllowed;
    public ContactCursorAdapterBase adapter;
    public ImageButton filterVippieButton;
    public ImageButton filterFavoritesButton;
    public ImageButton filterAllButton;
    /**
     * Read from the mode argument as an enum ordinal; onItemClick dispatches on this ordinal, so
     * reordering ContactPickMode changes behaviour.
     */
    public ContactPickMode pickMode = ContactPickMode.NORMAL;
    public TextView emptyView;
    /**
     * Created when the add action starts the insert screen, and consulted again when request 11
     * returns.
     */
    public ContactIntentBuilder contactPicker;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.contacts_title);
    }

    public abstract int getLayoutId();

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // emptyView was found in onCreateView, which runs before this, so the list can show it
        // whenever the adapter is empty.
        getListView().setEmptyView(emptyView);

        // Pauses image loading while the list scrolls or is flung, and resumes it when scrolling
        // stops.
        getListView().setOnScrollListener(new PauseOnScrollListener(AppImageLoader
                .getInstance(), true, true));

        // Only the multiple-number pick mode lets several rows be checked at once.
        if (ContactPickMode.PICK_MULTIPLE_VIPPIE_NUMBER.equals(pickMode)) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }

        setListAdapter(adapter);

        getListView().setOnItemClickListener(this);

        // setFilter restarts loader 1, so this triggers the first list load; it relies on the
        // filter buttons created in onCreateView.
        if (selectedItem == 0) {
            setFilter(filterState.filter);
        }

        // Hides the soft keyboard on any touch of the list. Returning false leaves the event to
        // the list, so scrolling and clicks still work.
        getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the contact insert screen started from the add action. Any other
        // successful result becomes the host activity's result and the activity closes. Cancelled
        // results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode != 11) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                if (contactPicker != null) {
                    contactPicker.handleActivityResult(this, requestCode, resultCode,
                            data);
                }
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterState = createFilterState();
        if (getArguments() != null) {
            // Arguments store enum ordinals, with type defaulting to 1 and mode to 0. An ordinal
            // outside the enum's range throws ArrayIndexOutOfBoundsException.
            filterState.filter = ContactsFilter.values()[getArguments().getInt("type", 1)];
            pickMode = ContactPickMode.values()[getArguments().getInt("mode", 0)];
            typeChangeAllowed = getArguments().getBoolean("isTypeChangeAllowed", true);
        }

        setHasOptionsMenu(true);
        // Restores the query and the checked row written by onSaveInstanceState; both are only
        // written when the query was non-empty.
        if (savedInstanceState != null) {
            filterState.searchQuery = savedInstanceState.getString("query");
            selectedItem = savedInstanceState.getInt("com.example.android.contactslist.ui.SELECTED_ITEM", 0);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Loader 1 feeds the visible list. Loader 10 loads raw contacts for the adapter index and
        // returns null without both contacts permissions. Any other id is logged and gets null.
        if (i == 1) {
            return filterState.createLoader(getActivity());
        } else if (i == 10) {
            if ((ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    && (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
                return filterState.createRawContactsLoader(getActivity());
            } else {
                return null;
            }
        }
        Log.e("ContactsCursorFragmentA", "onCreateLoader - incorrect ID provided (" + i + ")");
        return null;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_contact, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // The add action is shown only in NORMAL mode, not while picking.
        if (pickMode.equals(ContactPickMode.NORMAL)) {
            menu.findItem(R.id.action_add).setVisible(true);
        }

        // Restyles the SearchView's inner text field and search plate, looked up by those resource
        // ids.
        SearchView.SearchAutoComplete txtSearch = ((SearchView.SearchAutoComplete) searchView.findViewById(com.facebook.share.R.id.search_src_text));
        txtSearch.setHintTextColor(getResources().getColor(R.color.search_text_hint));
        txtSearch.setTextColor(getResources().getColor(R.color.search_text));

        View v = searchView.findViewById(com.facebook.share.R.id.search_plate);
        v.setBackgroundResource(R.drawable.textfield_default_holo_dark);

        searchView.setQueryHint(getString(R.string.contacts_search_hint));
        searchView.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Each keystroke goes to onQueryChanged. Returning false from submit leaves submission to
        // the SearchView's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                onQueryChanged(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                return false;
            }
        });
        // Reopens the search box when a query survived a restore, so the restored text stays
        // visible.
        if (!TextUtils.isEmpty(filterState.searchQuery)) {
            searchItem.expandActionView();
        }

        // While search is expanded, the add, add-search and sync items are hidden. Collapsing
        // shows them again and rebuilds the menu.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                setMenuItemsVisible(menu, true);
                getActivity().invalidateOptionsMenu();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                setMenuItemsVisible(menu, false);
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Views are created here, before onActivityCreated calls setFilter, which needs all three
        // filter buttons to exist.
        View rootView = inflater.inflate(getLayoutId(), container, false);

        emptyView = (TextView) rootView.findViewById(R.id.empty_list);

        filterVippieButton = (ImageButton) rootView.findViewById(R.id.contacts_filter_vippie);
        filterAllButton = (ImageButton) rootView.findViewById(R.id.contacts_filter_all);
        filterFavoritesButton = (ImageButton) rootView.findViewById(R.id.contacts_filter_favorites);

        // Hides the bottom bar holding the filter buttons when switching type is not allowed.
        if (!typeChangeAllowed) {
            rootView.findViewById(R.id.bottom_bar).setVisibility(View.GONE);
        }

        // Each listener only calls setFilter with its own filter.
        filterVippieButton.setOnClickListener(new BuddyFilterClickListener(this));
        filterAllButton.setOnClickListener(new AllFilterClickListener(this));
        filterFavoritesButton.setOnClickListener(new FavoriteFilterClickListener(this));

        //Observer for changes in contacts
        contactObserver = new ContactsObserver(new Handler());


        // Watches the contacts URI and its descendants, so contact edits redraw the list through
        // ContactsObserver.
        if ((ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            getActivity().getContentResolver().
                    registerContentObserver(android.provider.ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        }


        // Initialize raw contacts loader
        if ((ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            // restartLoader discards any earlier loader 10 and starts a fresh raw-contacts load
            // each time the view is created.
            getLoaderManager().restartLoader(10, null, this);
        }


        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView.
        getActivity().getContentResolver().unregisterContentObserver(contactObserver);
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's cursor is read by position: column 0 is the contact id and column 6 the lookup
        // key.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        // cases are ContactPickMode ordinals
        switch (pickMode.ordinal()) {
            // Ordinal 2 ignores clicks entirely.
            case 2:
                break;

            // Ordinals 3, 6 and 8 share the single-number pick, 4, 5 and 7 each have their own
            // handler, and any unlisted ordinal opens contact details.
            case 3:
            case 6:
            case 8:
                onPickVippieNumber(cursor);
                break;

            case 4:
                onPickContactIdWithLookupkey(cursor);
                break;

            case 5:
                onPickContactId(cursor);
                break;

            case 7:
                onPickMultipleVippieNumber(cursor);
                break;

            default:
                onNormalItemClick(cursor);
                break;
        }
    }

    private void onPickVippieNumber(Cursor cursor) {
        // Looks the contact up by the id in column 0, then branches on its phone count.
        long contactId = cursor.getLong(0);

        Contact contact = CommonUtils.contactLookup.getContactById(contactId);
        // With several phones, the dialog lists each one as its type label plus user part, in the
        // iteration order of contact.phones; PhoneChoiceListener maps the tapped index back
        // through that same order.
        if (contact.phones.size() > 1) {
            Context themedContext = getActivity();

            List<String> choices = new ArrayList<String>();
            for (Phone p : contact.phones) {
                choices.add(ContactsContract.CommonDataKinds.Phone.getTypeLabel(themedContext.getResources(),
                        p.type, p.label) + " " + p.getUser());
            }

            VippieApplication.showChoiceDialog(themedContext,
                    contact.name, choices.toArray(new String[choices.size()]), new PhoneChoiceListener(this, contact));

        } else if (contact.phones.size() == 1) {
            // A single phone is returned at once, cast to SipUri for returnContact.
            returnContact((SipUri) contact.phones.iterator().next(), contact);
        } else {
            // With no phones, only a toast is shown and nothing is returned.
            Toast.makeText(getActivity(), getActivity().getString(R.string.on_empty_phone_chosen), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Opens the details screen with the contact id and lookup key from columns 0 and 6.
     */
    protected void onNormalItemClick(Cursor cursor) {
        long contactId = cursor.getLong(0);
        String lookupKey = cursor.getString(6);


        Intent intent = new Intent(getActivity(), ContactInfoActivity.class);

        intent.putExtra("EXTRA_CONTACT_ID", contactId);
        intent.putExtra("EXTRA_LOOKUP_KEY", lookupKey);
        startActivity(intent);
    }

    protected void onPickMultipleVippieNumber(Cursor cursor) {
        long contactId = cursor.getLong(0);

        Contact contact = CommonUtils.contactLookup.getContactById(contactId);
        // With several phones, entries are dropped from both lists in step, so a dialog index
        // picks the matching Phone in uriAddresses. For example, users "600100" and "a@b" give a
        // one-item dialog whose index 0 is the first Phone.
        if (contact.phones.size() > 1) {
            Context themedContext = getActivity();

            ArrayList<Phone> uriAddresses = new ArrayList<Phone>();
            List<String> phoneNumbers = new ArrayList<String>();

            for (Phone phone : contact.phones) {
                // skip addresses containing '@' or '_'
                if (!phone.getUser().contains("@") && !phone.getUser().contains("_")) {
                    uriAddresses.add(phone);
                    phoneNumbers.add(phone.getUser());
                }
            }
            VippieApplication.showChoiceDialog(themedContext,
                    contact.name, phoneNumbers.toArray(new String[phoneNumbers.size()]), new SipUriChoiceListener(this,
                            uriAddresses, contact));

        } else if (contact.phones.size() == 1) {
            // A single phone is returned without the '@' and '_' check that the several-phone
            // branch applies.
            returnContact((SipUri) contact.phones.iterator().next(), contact);
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.on_empty_phone_chosen), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    protected void onPickContactIdWithLookupkey(Cursor cursor) {
        // Returns the id and lookup key as the activity result and closes the activity.
        Intent retData = new Intent();
        long contactId = cursor.getLong(0);
        String lookupKey = cursor.getString(6);

        retData.putExtra("contact_id", contactId);
        retData.putExtra("contact_lookup_key", lookupKey);
        getActivity().setResult(Activity.RESULT_OK, retData);
        getActivity().finish();
    }

    protected void onPickContactId(Cursor cursor) {
        long contactId = cursor.getLong(0);
        String lookupKey = cursor.getString(6);
        // A host implementing ContactIdListener receives the selection directly and stays open.
        // Otherwise the same extras as in onPickContactIdWithLookupkey are returned and the
        // activity finishes.
        if (getActivity() instanceof ContactIdListener) {
            ((ContactIdListener) getActivity()).onContactSelected(contactId, lookupKey);
        } else {
            Intent retData = new Intent();
            retData.putExtra("contact_id", contactId);
            retData.putExtra("contact_lookup_key", lookupKey);
            getActivity().setResult(Activity.RESULT_OK, retData);
            getActivity().finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the list loader's cursor lives in the adapter; changeCursor(null) detaches and
        // closes it. Resets of loader 10 are ignored.
        if (loader.getId() == 1) {
            adapter.changeCursor(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:

                // Kept so onActivityResult can hand request 11 back to it.
                contactPicker = new ContactIntentBuilder(null);
                startActivityForResult(contactPicker.createInsertIntent(), 11);
                break;
            case R.id.action_contact_sync:
                // The sync runs on a new thread, off the main thread; nothing waits for it or
                // reports its outcome.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TESTY","weszlo w startFirstTimeContact w thread");
                        ContactsSyncAdapter contactsSyncAdapter = new ContactsSyncAdapter(getContext(), true);
                        contactsSyncAdapter.onPerformSync(AppAccountAuthenticator.getAccount(getContext()), null, null, null, new SyncResult());
                    }
                });
                thread.start();
                break;
        }

        // Both handled cases still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the contactChange flag is true, one background sync runs. The flag is cleared right
        // after the thread starts, not when the sync ends, so the next resume does not start
        // another.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (sharedPref.getBoolean("contactChange", false)) {
            // Captured on the main thread so the worker does not call getContext itself.
            final Context syncContext = getContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContactsSyncAdapter contactsSyncAdapter = new ContactsSyncAdapter(syncContext, true);
                    contactsSyncAdapter.onPerformSync(AppAccountAuthenticator.getAccount(syncContext), null, null, null, new SyncResult());
                }
            }).start();
            sharedPref.edit().putBoolean("contactChange", false).apply();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved for an empty query, so selectedItem restores as 0 and onActivityCreated
        // reloads with the filter from the arguments.
        if (!TextUtils.isEmpty(filterState.searchQuery)) {
            outState.putString("query", filterState.searchQuery);
            // getListView needs the fragment's view, so the checked position is skipped when the
            // fragment is not added.
            if (isAdded()) {
                outState.putInt("com.example.android.contactslist.ui.SELECTED_ITEM", getListView().getCheckedItemPosition());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Routes a finished load by loader id: loader 1 replaces the list cursor and loader 10 goes to
     * the adapter's indexCursor. For loader 1, a non-empty search under the BUDDY filter rebuilds
     * the rows into a MatrixCursor instead of using the loaded cursor.
     */
    public void applyLoadedCursor(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 1) {
            if (!TextUtils.isEmpty(filterState.searchQuery) && filterState.filter == ContactsFilter.BUDDY) {
                String queryStr = filterState.searchQuery;
                // A query made only of digits, '+', '-', parentheses and spaces is treated as a
                // number and loses its spaces; for example, "+48 600-100" becomes "+48600-100"
                // before the phone lookup.
                Pattern p = Pattern.compile("([0-9+-]*\\)*\\(*\\s*)+");
                Matcher m = p.matcher(queryStr);
                if (m.matches()) {
                    queryStr = queryStr.replace(" ", "");
                }
                // The phone filter URI returns ids of contacts whose numbers match, sorted by
                // contact id for the merge below.
                Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                        Uri.encode(queryStr));
                String[] projection = {android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
                Cursor cBuddy = getActivity().getContentResolver().query(uri, projection, null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                // Seven columns, filled in order from columns 0 to 6 of the loaded cursor, except
                // that column 3 gets the first character of the display name instead of the loaded
                // value.
                MatrixCursor extras = new MatrixCursor(new String[]{android.provider.BaseColumns._ID,
                        android.provider.ContactsContract.Contacts.DISPLAY_NAME,
                        android.provider.ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
                        android.provider.ContactsContract.Contacts.SORT_KEY_PRIMARY,
                        android.provider.ContactsContract.Contacts.CONTACT_PRESENCE,
                        android.provider.ContactsContract.Contacts.CONTACT_STATUS,
                        android.provider.ContactsContract.Contacts.LOOKUP_KEY});
                ArrayList<ContactRow> contactRowList = new ArrayList<ContactRow>();
                // Merge path, taken when both cursors have rows. cBuddy only moves forward, so
                // matches are found only when both cursors come in ascending contact-id order.
                // Example: list ids 3, 5, 8 and phone ids 3, 3, 8. Id 3 matches and consumes both
                // 3s; id 5 sees 8 and stops without a match; id 8 matches and exhausts cBuddy.
                if (cursor.moveToFirst() && cBuddy != null && cBuddy.moveToFirst()) {
                    boolean buddyHasContact = true;
                    do {
                        boolean phoneMatch = false;
                        // advance the phone filter cursor alongside the contacts cursor
                        while (buddyHasContact) {
                            if ((cBuddy.getInt(0) - cursor.getInt(0)) < 0) {
                                if (!cBuddy.moveToNext()) {
                                    buddyHasContact = false;
                                    break;
                                }
                            } else if ((cBuddy.getInt(0) - cursor.getInt(0)) > 0) {
                                break;
                            } else if ((cBuddy.getInt(0) - cursor.getInt(0)) == 0) {
                                phoneMatch = true;
                                if (!cBuddy.moveToNext()) {
                                    buddyHasContact = false;
                                    break;
                                }
                            }
                        }
                        // A row is kept when a number matched or when its display name contains
                        // the query, ignoring case.
                        if (phoneMatch || cursor.getString(1).toLowerCase().contains(filterState.searchQuery.toLowerCase())) {
                            // The sort-key column receives the display name's first character.
                            String firstDigit = cursor.getString(1).substring(0, 1);
                            ContactRow row = new ContactRow(cursor.getString(0), cursor.getString(1), cursor.getString(2), firstDigit,
                                    cursor.getString(4), cursor.getString(5), cursor.getString(6));
                            contactRowList.add(row);
                        }
                    } while (cursor.moveToNext());
                } else if (cursor.moveToFirst()) {
                    // Used when there are no phone matches or no phone cursor: rows are filtered
                    // by name alone.
                    do {
                        if (cursor.getString(1).toLowerCase().contains(filterState.searchQuery.toLowerCase())) {
                            String firstDigit = cursor.getString(1).substring(0, 1);
                            ContactRow row = new ContactRow(cursor.getString(0), cursor.getString(1), cursor.getString(2), firstDigit,
                                    cursor.getString(4), cursor.getString(5), cursor.getString(6));
                            contactRowList.add(row);
                        }
                    } while (cursor.moveToNext());
                }
                // Only the phone cursor opened here is closed here.
                if (cBuddy != null)
                    cBuddy.close();

                // Rows are sorted by displayName with String.compareTo, which is case-sensitive,
                // so "bob" sorts after "Zoe".
                Collections.sort(contactRowList);

                for(ContactRow r: contactRowList){
                    extras.addRow(new String[]{r.contactId, r.displayName, r.photoUri, r.sortKey, r.presence, r.status, r.lookupKey});
                }

                ((ContactsListAdapter) adapter).alphabetIndexer.setCursor(extras);

                // The indexer gets the new cursor first. swapCursor does not close the previous
                // cursor, so it is closed here.
                Cursor oldCursor = ((ContactsListAdapter) adapter).swapCursor(extras);
                if (oldCursor != null) {
                    oldCursor.close();
                }
                // Returns so the unfiltered loaded cursor is not swapped in below.
                return;
            }
            ((ContactsListAdapter) adapter).alphabetIndexer.setCursor(cursor);
            Cursor oldCursor = ((ContactsListAdapter) adapter).swapCursor(cursor);
            if (oldCursor != null) {
                oldCursor.close();
            }
        } else if (loader.getId() == 10) {
            // Loader 10's raw contacts only feed the adapter's index and never replace the list
            // cursor.
            adapter.indexCursor(cursor);
        }
    }

    /**
     * Called when search expands or collapses; all three items must exist in the inflated menu.
     */
    public void setMenuItemsVisible(Menu menu, boolean visible) {
        menu.findItem(R.id.action_add).setVisible(visible);
        menu.findItem(R.id.action_add_search).setVisible(visible);
        menu.findItem(R.id.action_contact_sync).setVisible(visible);
    }

    public void setFilter(ContactsFilter filter) {
        // Set first so the loader restarted below builds its query from the new filter.
        filterState.filter = filter;
        switch (filter) {
            case BUDDY:
                filterVippieButton.setSelected(true);
                filterFavoritesButton.setSelected(false);
                filterAllButton.setSelected(false);
                break;
            case FAVORITE:
                // FAVORITE and ALL clear any selected label; BUDDY keeps it.
                if (filterState.selectedLabel != null) {
                    filterState.selectedLabel = null;
                }
                filterVippieButton.setSelected(false);
                filterFavoritesButton.setSelected(true);
                filterAllButton.setSelected(false);
                break;
            case ALL:
                if (filterState.selectedLabel != null) {
                    filterState.selectedLabel = null;
                }
                filterVippieButton.setSelected(false);
                filterFavoritesButton.setSelected(false);
                filterAllButton.setSelected(true);
                break;
            // Any other filter value leaves the buttons unchanged but still reloads the list.
            default:
                break;
        }
        // Initialize the contacts loader
        if ((ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED)) {
            // Without both permissions, the filter and buttons change but the list is not
            // reloaded.
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    public void returnContact(SipUri uri, Contact contact) {
        // A host implementing ContactPickListener receives the pick with manualEntry false and
        // stays open. Otherwise the uri goes back as the "uri" extra and the activity finishes.
        // contact may be null, as DialClickListener passes.
        if (getActivity() instanceof ContactPickListener) {
            ((ContactPickListener) getActivity()).onContactPicked(uri, false, contact);
        } else {
            Intent retData = new Intent();
            retData.putExtra("uri", uri);
            getActivity().setResult(Activity.RESULT_OK, retData);
            getActivity().finish();
        }
    }

    /**
     * Implemented by a host activity to receive onPickContactId selections without the activity
     * finishing.
     */
    public interface ContactIdListener {
        void onContactSelected(long contactId, String lookupKey);
    }

    /**
     * Implemented by a host activity to receive returnContact picks instead of a result intent.
     */
    public interface ContactPickListener {
        void onContactPicked(SipUri uri, boolean manualEntry, Contact contact);
    }

    /**
     * onChange runs on the Handler created in onCreateView, bound to that thread's looper. It only
     * asks the adapter to redraw and does not restart a loader.
     */
    public class ContactsObserver extends ContentObserver {

        public ContactsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * One row of the buddy-search MatrixCursor, ordered by displayName.
     */
    public class ContactRow implements Comparable {
        public String contactId = "";
        public String displayName = "";
        public String photoUri = "";
        public String sortKey = "";
        public String presence = "";
        public String status = "";
        public String lookupKey = "";

        @Override
        public int compareTo(Object o) {
            // Comparing to anything other than a ContactRow throws ClassCastException, and a null
            // displayName throws NullPointerException.
            ContactRow cRow = (ContactRow) o;
            return this.displayName.compareTo(cRow.displayName);
        }

        public ContactRow(String contactId, String displayName, String photoUri, String sortKey, String presence,
                          String status, String lookupKey) {
            this.contactId = contactId;
            this.displayName = displayName;
            this.photoUri = photoUri;
            this.sortKey = sortKey;
            this.presence = presence;
            this.status = status;
            this.lookupKey = lookupKey;
        }
    }
}
