/*
 * Lets the user keep a list of named profiles, held as the keys of the private "profiles"
 * SharedPreferences file, where each value is true for the active profile and false otherwise.
 * onCreateView puts the name from ProfileStore.getActiveProfile into the file when it is empty and
 * fills a single-choice list from its keys. onViewCreated then checks that same name in the list.
 * New names are added from the text field, and the context menu deletes any entry except the
 * checked one. When the view is destroyed with a different entry checked, the flags are rewritten
 * and settings and accounts are reloaded.
 */
package o.a.q0.profiles;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import app.base.TrackedListFragment;
import app.base.account.AccountReloader;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;

/**
 * Fragment representing profile view of the app.
 */
public class ProfilesFragment extends TrackedListFragment
{
    /**
     * Created in onCreateView and read again in onViewCreated and onDestroyView, so both rely on
     * onCreateView having run first.
     */
    public ProfileStore profileStore;
    public ArrayAdapter<String> profileAdapter;
    public EditText profileNameInput;
    public View addButton;

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.settings_profiles);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        // Item id 0 is the single delete entry added in onCreateContextMenu.
        if (item.getItemId() == 0) {
            final int checkedPosition = getListView().getCheckedItemPosition();
            // The checked row is the profile chosen on this screen, so it may not be deleted; any
            // other row is removed from both the preferences file and the adapter.
            if (checkedPosition != menuInfo.position) {
                final String profileName = profileAdapter.getItem(menuInfo.position);
                SharedPreferences.Editor editor = getActivity()
                        .getSharedPreferences("profiles", Context.MODE_PRIVATE).edit();
                editor.remove(profileName);
                editor.commit();
                profileAdapter.remove(profileName);
                // Removing a row above the checked one moves the checked item up by one, so the
                // check moves with it: with row 3 checked and row 1 deleted, row 2 becomes
                // checked.
                if (menuInfo.position < checkedPosition) {
                    getListView().setItemChecked(checkedPosition - 1, true);
                }
            } else {
                Toast.makeText(getActivity(),
                        "Cannot remove currently selected profile",
                        Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the delete item as handled, so it is not passed on to the
            // superclass.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, 0, 0, R.string.menu_delete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.profile_activity, container,
                false);

        profileNameInput = (EditText) view.findViewById(R.id.profile_name);
        addButton = view.findViewById(R.id.profile_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String name = profileNameInput.getText().toString();
                // Empty names and names already in the list are ignored.
                if (!TextUtils.isEmpty(name) && profileAdapter.getPosition(name) < 0) {
                    SharedPreferences.Editor editor = getActivity()
                            .getSharedPreferences("profiles", Context.MODE_PRIVATE).edit();
                    // A new profile is stored as not active; it becomes active only if it is
                    // checked when the view is destroyed.
                    editor.putBoolean(name, false);
                    editor.commit();
                    profileAdapter.add(name);
                    // The field is cleared only after a successful add, so a rejected name stays
                    // visible.
                    profileNameInput.setText("");
                }
            }
        });

        // checking if preferences are empty, if yes, adding default
        // profile with value = true
        profileStore = new ProfileStore();

        Context context = getActivity();
        SharedPreferences profiles = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
        // An empty file gets one active entry, so the list always has at least the current profile
        // to show and check.
        if (profiles.getAll().isEmpty()) {
            String defaultProfile = profileStore.getActiveProfile(context);
            SharedPreferences.Editor editor = profiles.edit();
            editor.putBoolean(defaultProfile, true);
            editor.commit();
        }

        // here we get list of preferences, and adding adapter to listview
        Map<String, ?> profilesList = profiles.getAll();
        // Rows come straight from the key set returned by getAll, with no sorting.
        profileAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_single_choice,
                new ArrayList<String>(profilesList.keySet()));
        setListAdapter(profileAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        Context context = getActivity();

        final String defaultName = profileStore.getActiveProfile(context);
        ArrayAdapter<String> adapter = profileAdapter;
        final String selectedName = adapter.getItem(getListView()
                .getCheckedItemPosition());

        // Nothing is written when the checked profile is the one ProfileStore already reports as
        // active.
        if (!defaultName.equals(selectedName)) {
        	SharedPreferences prefs = context.getSharedPreferences("profiles", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            Set<String> profiles = prefs.getAll().keySet();

            // Every stored key is rewritten, leaving exactly one true value, for the checked name,
            // and all others false.
            for (String profile : profiles) {
                if (selectedName.equals(profile)) {
                    e.putBoolean(profile, true);
                } else {
                    e.putBoolean(profile, false);
                }
            }
            e.commit();

            // Once the flags are committed, the settings store is reloaded from the default
            // preferences and then the accounts are reloaded, so the newly chosen profile takes
            // effect.
            SettingsStore store = SettingsManagerImpl.getInstance().settingsStore;
            store.loadSettings(PreferenceManager.getDefaultSharedPreferences(store.context));
            new AccountReloader().reload(context);
        }

        // super.onDestroyView runs last because the list view is still read above.
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());

        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // setting selected item on load fragment
        final String selectedProfile = profileStore.getActiveProfile(getActivity());

        // The adapter built in onCreateView is already set, so the active name can be looked up by
        // its position.
        getListView().setItemChecked(profileAdapter.getPosition(selectedProfile), true);
    }
}
