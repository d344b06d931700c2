/*
 * Builds the "more" screen of the tabs activity: the user's avatar with a registration status
 * icon, one menu row per entry in menuFragments, the presence status text and the user's name.
 * Rows open their entry through MenuItemClickListener. A roaming entry gets a switch handled by
 * RoamingSwitchListener, and its RoamingCallback and the two progress tasks work on this
 * fragment's public fields. The SIP registration listener and presence-text receiver attached in
 * onCreateView are removed in onDestroyView, so those two methods must stay paired.
 */
package app.more;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import app.avatar.dialog.PhotoChangeDialogFragment;
import app.dialer.callmode.RegistrationIconController;
import app.did.DidOfferProvider;
import app.profile.ProfileManager;
import app.profile.UserProfile;
import app.sip.registration.AbstractSipManager;
import app.more.menu.MenuItemList;
import app.more.menu.RoamingMenuItem;

import androidx.appcompat.app.AppCompatActivity;

import app.logging.AppLogger;

import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.menu.IMenuFragment;
import unique.packagename.tabs.TabsFragmentActivity;
import unique.packagename.util.imageloader.AppImageLoader;

public class MoreFragment extends Fragment {
    public TabsFragmentActivity activity;

    public Boolean resumedOnce = false;

    public ImageView avatarView;

    public TextView usernameView;

    /**
     * Bound to the looper of the thread that constructs the fragment; RoamingCallback posts the
     * progress tasks and its number handling here.
     */
    public Handler uiHandler = new Handler();

    /**
     * Shared by ShowProgressTask, DismissProgressTask and RoamingCallback; null means no dialog is
     * open, and both the dismiss task and the dialog's own dismiss listener reset it.
     */
    public ProgressDialog progressDialog;

    public TextChangeReceiver textReceiver;

    public TextView statusView;

    /**
     * Set only when the menu contains a RoamingMenuItem; RoamingSwitchListener is attached to this
     * switch, so the switch exists whenever the roaming classes run.
     */
    public SwitchCompat roamingSwitch;

    /**
     * Returned by ProfileManager.fetchProfile in onCreateView; onResume and TextChangeReceiver
     * read the presence text and names from it.
     */
    public UserProfile profile;

    /**
     * Holds the DID provider created when the roaming switch is turned on; its results arrive
     * through RoamingCallback.
     */
    public DidOfferProvider roamingTask;


    /**
     * Cleared by TabsDrawerToggle.onDrawerOpened and set again by onDrawerClosed; read in onStop.
     */
    public boolean saveOnStop = true;

    public RegistrationIconController presence;

    public MoreFragment() {}

    /**
     * Source of the menu rows built in onCreateView, added in the order of its items.
     */
    public MenuItemList menuFragments = new MenuItemList();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The rethrown exception names the host, which must be a TabsFragmentActivity because
        // onStop reads its drawerLayout and leftDrawerView.
        try {
            this.activity = (TabsFragmentActivity) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must be TabsFragmentActivity");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vRoot = inflater.inflate(R.layout.more_fragment, container,
                false);

        // avatar update stuff
        avatarView = (ImageView) vRoot.findViewById(R.id.avatar_image);
        // Tapping the avatar opens PhotoChangeDialogFragment under the tag "photoChange" on the
        // host's fragment manager.
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhotoChangeDialogFragment newFragment = PhotoChangeDialogFragment
                        .newInstance(true);
                newFragment.show(getActivity().getSupportFragmentManager(),
                        "photoChange");
            }

        });
        // avatarView must be assigned above, since updateAvatar loads the photo into it.
        updateAvatar();

        ImageView statusIcon = (ImageView) vRoot
                .findViewById(R.id.avatar_status_icon);
        // The controller drives statusIcon; its registration listener is added to the SIP account
        // here and removed in onDestroyView.
        presence = new RegistrationIconController(statusIcon);
        ((AbstractSipManager) presence.account).addListener(presence.registrationListener);

        ViewGroup menu = (ViewGroup) vRoot
                .findViewById(R.id.main_menu);

        for (IMenuFragment item : menuFragments.items) {
            View menuItem = inflater.inflate(R.layout.main_menu_entry, menu,
                    false);


            // Normal entries use the plain row layout; any other type gets the radio row layout.
            if (item.getType().equals(IMenuFragment.Type.Normal)) {
                menuItem = inflater.inflate(R.layout.main_menu_entry, menu, false);
            } else {
                menuItem = inflater.inflate(R.layout.main_menu_radio_entry, menu, false);
            }


            // The roaming switch starts from the stored "roamingFreeActive" flag, which is false
            // when it was never saved; RoamingSwitchListener and RoamingCallback write that flag
            // back.
            if (item instanceof RoamingMenuItem) {
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(getContext());
                boolean switched = preferences.getBoolean("roamingFreeActive", false);
                roamingSwitch = (SwitchCompat) menuItem.findViewById(R.id.switch_button);
                roamingSwitch.setChecked(switched);
                roamingSwitch.setClickable(true);
                roamingSwitch.setOnClickListener(new RoamingSwitchListener(this, preferences));
            }

            // Clicks are taken by the whole entry container, not only by the icon or label.
            ViewGroup container_menu = (ViewGroup) menuItem.findViewById(R.id.main_menu_entry);
            container_menu.setOnClickListener(new MenuItemClickListener(this, item));

            ImageView icon = (ImageView) menuItem
                    .findViewById(R.id.main_menu_entry_icon);
            icon.setImageResource(item.getIconRes());

            TextView label = (TextView) menuItem
                    .findViewById(R.id.main_menu_entry_label);
            label.setText(item.getTitle(getResources()));
            // Rows are appended in list order and keep the layout params produced by inflating
            // against menu.
            menu.addView(menuItem, menuItem.getLayoutParams());
        }
        String statusHint = getString(R.string.profile_my_status);
        statusView = (TextView) vRoot.findViewById(R.id.contact_info_status);
        // Not focusable, so a tap goes straight to the click listener that opens the status
        // dialog.
        statusView.setFocusable(false);
        statusView.setHint(statusHint);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log.info("DialerTabsFragmentActivity: more edit text clicked");
                // The host activity must also be an AppCompatActivity, or this cast fails.
                MyProfileActivity.showStatusDialog(statusView, statusIcon, (AppCompatActivity) getActivity());
            }
        });

        // The returned profile is kept for onResume and the receiver; ProfileListener later
        // refreshes only the name.
        profile = ProfileManager.fetchProfile(getActivity(), new ProfileListener(), false);

        textReceiver = new TextChangeReceiver();
        // Receives broadcasts whose action is the PRESENCE_TEXT name; onDestroyView unregisters
        // it, so each onCreateView is matched by one unregister.
        getActivity().registerReceiver(textReceiver, new IntentFilter(MyProfileEntry.PRESENCE_TEXT.name()));


        usernameView = (TextView) vRoot.findViewById(R.id.profile_top_username);

        return vRoot;
    }

    /**
     * Removes the SIP registration listener and the presence-text receiver added in onCreateView;
     * without this they would keep writing to this fragment's destroyed views.
     */
    @Override
    public void onDestroyView() {
        ((AbstractSipManager) presence.account).removeListener(presence.registrationListener);
        AvatarManager.getInstance().listeners.remove(null);
        getActivity().unregisterReceiver(textReceiver);
        super.onDestroyView();
    }

    /**
     * Loads the current avatar path from AvatarManager into avatarView, passing the message_me
     * string to the loader; runs at view creation and on each resume while the fragment is added.
     */
    public void updateAvatar() {
        String myAvatarPath = AvatarManager.getInstance().getMyAvatarPath();
        AppImageLoader.getInstance().displayPhoto(myAvatarPath, avatarView,
                getString(R.string.message_me), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAdded guards calls that need the host, such as getString inside updateAvatar.
        if (isAdded()) {
            updateAvatar();
            presence.refreshStatus();
        }
        if (!resumedOnce) {
            resumedOnce = true;
        }
        // The name shows as first name, a newline, then last name, so "Ann" and "Lee" give two
        // lines.
        statusView.setText(profile.getPresenceText());
        usernameView.setText(profile.getFirstName() + "\n" + profile.getLastName());
    }


    @Override
    public void onStop() {
        super.onStop();
        // saveOnStop is false while TabsDrawerToggle has the drawer in the state set by
        // onDrawerOpened, and true after onDrawerClosed. The drawer call therefore runs only after onDrawerClosed.
        if (saveOnStop) {
            activity.drawerLayout.closeDrawer(activity.leftDrawerView, true);
        }
    }

    /**
     * On a PRESENCE_TEXT broadcast the status text is reread from the shared profile; the intent's
     * extras are not used.
     */
    public class TextChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.log.info("OnMyTextChangesReceiver onReceive");
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    statusView.setText(profile.getPresenceText());
                }
            });
        }

    }

    /**
     * Callback for fetchProfile: success rewrites the name in the same two-line form as onResume,
     * and failure leaves the views as they are.
     */
    public class ProfileListener implements ProfileManager.ProfileCallback {

        @Override
        public void onSuccess(UserProfile userProfile) {
            usernameView.setText(userProfile.getFirstName() + "\n" + userProfile.getLastName());
        }

        @Override
        public void onFailure() {

        }
    }
}
