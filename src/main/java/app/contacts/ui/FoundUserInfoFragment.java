/*
 * Shows a user found by search. onCreate reads the FoundUser from the "p_founduser" argument, and
 * onCreateView binds the layout and toolbar. refreshContent runs on every onResume and after a
 * successful activity result; it rebuilds a one-row NumberListAdapter, the avatar, name, presence
 * status and the add-contact panel. The fragment registers with the app's RateService in
 * refreshContent and unregisters in onPause; rates reaching onRate are stored, and the list is
 * redrawn through RefreshAdapterRunnable on its Handler. The helper listeners and runnables work
 * directly on its public fields.
 */
package app.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.cloudphone.xwebphone.R;
import com.google.android.material.appbar.AppBarLayout;
import com.jalvatra.contacts.Phone;

import java.util.HashMap;
import java.util.Objects;

import app.base.BaseFragmentActivity;
import app.base.TrackedFragment;
import app.core2.AppServices;
import app.rates.RateService;
import app.rates.RateService.RateInfo;
import app.task.WebPresenceManager;
import app.contacts.invite.ContactIntentBuilder;
import unique.packagename.features.search.FoundUser;
import unique.packagename.sip.SipManager;
import unique.packagename.util.StorageUtils;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.CollapseActionBarView;
import unique.packagename.widget.LinearListView;
import app.sip.registration.SipObserver;
import androidx.appcompat.app.ActionBar;

public class FoundUserInfoFragment extends TrackedFragment implements View.OnTouchListener,
        AppBarLayout.OnOffsetChangedListener, RateService.RateListener {

    public AppBarLayout appBarLayout;
    public CollapseActionBarView headerView;
    public LinearListView numbersList;
    public ImageView avatarView;
    public FoundUser foundUser;
    public LinearLayout savePanel;
    public LinearLayout addNewPanel;
    public boolean headerHidden = false;
    public RateService checkrateHandler;
    /**
     * Each new NumberListAdapter receives this same map, so cached rates survive the adapter being
     * rebuilt.
     */
    public HashMap<String, RateInfo> rateMap = new HashMap<>();
    /**
     * Set by AddContactClickListener; while non-null it is handed every activity result.
     */
    public ContactIntentBuilder pendingContact;
    public boolean resumeScheduled = false;
    /**
     * Set before the add-contact dialog; the next onResume consumes it once.
     */
    public boolean resumePending = false;
    public NumberListAdapter numberAdapter;

    public final Handler handler = new Handler();

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override // app.rates.RateService.RateListener
    public void onRate(RateInfo rateInfo, String cleanedNumber) {
        // Empty rates are ignored. Both puts land in one HashMap, because the adapter's rateMap is
        // this fragment's rateMap: one entry is keyed by the cleaned number and one by the prefix.
        if (!"".equals(rateInfo.rate)) {
            this.rateMap.put(cleanedNumber, rateInfo);
            NumberListAdapter adapter = this.numberAdapter;
            // Throws if a rate arrives before refreshContent has built an adapter.
            Objects.requireNonNull(adapter);
            adapter.rateMap.put(rateInfo.prefix, rateInfo);
            Handler handler = this.handler;
            if (handler != null) {
                handler.post(new RefreshAdapterRunnable(this));
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContactIntentBuilder contactIntentBuilder = this.pendingContact;
        if (contactIntentBuilder != null) {
            contactIntentBuilder.handleActivityResult(this, requestCode, resultCode, data);
        }
        // Only a successful result rebuilds the content.
        if (resultCode == Activity.RESULT_OK) {
            refreshContent();
        }
    }

    @Override // app.base.TrackedFragment
    public String getTitle(Context context) {
        return null;
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry the FoundUser under "p_founduser"; every later method reads its
        // fields.
        FoundUser foundUser = getArguments().getParcelable("p_founduser");
        this.foundUser = foundUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.founduser_info, container, false);
        this.headerView = root.findViewById(R.id.float_header_view);
        this.avatarView = root.findViewById(R.id.avatar_image);
        this.numbersList = root.findViewById(R.id.contact_numbers_list);

        this.appBarLayout = root.findViewById(R.id.appbar);
        this.appBarLayout.addOnOffsetChangedListener(this);

        this.savePanel = root.findViewById(R.id.panel_found_user_save);
        this.savePanel.setVisibility(View.VISIBLE);
        this.addNewPanel = root.findViewById(R.id.panel_found_user_add_new);

        // The toolbar becomes the support action bar, with home shown as Up, only when the host is
        // a BaseFragmentActivity.
        if (getActivity() instanceof BaseFragmentActivity) {
            Toolbar toolbar = root.findViewById(R.id.toolbar);
            ((BaseFragmentActivity) getActivity()).setSupportActionBar(toolbar);
            ActionBar bar = ((BaseFragmentActivity) getActivity()).getSupportActionBar();
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        return root;
    }

    @Override // com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // toggle the floating header once the bar is collapsed past 90%
        float percentage = ((float) Math.abs(verticalOffset)) / ((float) appBarLayout.getTotalScrollRange());
        // headerHidden flips in each branch, so each branch runs once per crossing of 0.9. For
        // example, an offset of -270 against a range of 300 gives 0.9, the collapsed branch; -150
        // gives 0.5, the expanded branch.
        if (percentage >= 0.9f && this.headerHidden) {
            this.headerView.setVisibility(View.GONE);
            this.headerHidden = this.headerHidden ? false : true;

        } else if (percentage < 0.9d && !this.headerHidden) {
            this.headerView.setVisibility(View.VISIBLE);
            this.headerHidden = this.headerHidden ? false : true;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onPause() {
        super.onPause();
        // Unregisters so rates arriving while paused do not reach this fragment; refreshContent
        // registers again on resume.
        if (this.checkrateHandler != null) {
            this.checkrateHandler.removeListener(this);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Rebuilt on each resume, which also re-registers the rate listener removed in onPause.
        refreshContent();
        if (this.resumePending) {
            this.resumePending = false;
            // The flag is cleared before posting, so only the first resume after the add-contact
            // dialog runs ClearPendingRunnable.
            getActivity().runOnUiThread(new ClearPendingRunnable(this));
        }
    }

    public final void refreshContent() {
        // Registers this fragment for rates on each call; without a service it logs an error and
        // still builds the rest of the screen.
        RateService handler = ((AppServices) AppServices.getInstance()).balanceStore;
        this.checkrateHandler = handler;
        if (handler != null) {
            handler.addListener(this);
        } else {
            Log.e("FoundUserInfoFragment", "problem obtaining checkrateHandler");
        }

        String number = this.foundUser.phoneNumber;
        // A found user without a phone number is listed by e-mail instead.
        if (TextUtils.isEmpty(number)) {
            number = this.foundUser.email;
        }

        Phone phone = new Phone(number, this.foundUser.login, 0, null, false);
        // A new adapter is made on each refresh, with one Phone, no contact, the shared rateMap
        // and video disabled.
        this.numberAdapter = new NumberListAdapter(getActivity(), new Phone[]{phone}, null,
                this.rateMap, this.foundUser, false);

        Log.e("FoundUserInfoFragment", "loading number section for foundUserInfo");
        this.numbersList.setAdapter(this.numberAdapter);

        FoundUser foundUser = this.foundUser;
        String thumbPath = "";
        // The avatar path points at the login's cached thumbnail only when fileExist is true and a
        // login is set; otherwise the loader gets an empty path.
        if (foundUser.fileExist) {
            String login = foundUser.login;
            if (!TextUtils.isEmpty(login)) {
                thumbPath = StorageUtils.getHiddenStoragePath("temp/") + login + "_thumbnail.jpg";
            }
        }
        AppImageLoader.getInstance().displayImage(thumbPath, this.avatarView, AppImageLoader.contactAvatarOptions);
        // Null name parts count as empty and the result is trimmed: first "Ann" with a null last
        // name gives "Ann"; two null parts give an empty name, so the login is shown.
        String contactName = ((this.foundUser.firstName == null ? "" : this.foundUser.firstName) + " "
                + (this.foundUser.lastName == null ? "" : this.foundUser.lastName)).trim();
        if (TextUtils.isEmpty(contactName)) {
            contactName = this.foundUser.login;
        }

        this.headerView.title.setText(contactName);

        SipObserver presenceHandler = ((SipManager) SipManager.getInstance()).presenceManager;
        WebPresenceManager wm = (WebPresenceManager) presenceHandler;
        // Presence is looked up by the formatted URI of the phone number and login; the cast
        // requires the SIP presence manager to be a WebPresenceManager.
        String statusText = wm.getPresence(new Phone(foundUser.phoneNumber, foundUser.login, 0, null, false).getFormattedUri(), -1L).presenceText;
        // The status is shown in quotes, so Away appears as "Away"; an empty status leaves the
        // status view as it was.
        if (!TextUtils.isEmpty(statusText)) {
            CollapseActionBarView header = this.headerView;
            String text = "\"" + statusText + "\"";
            header.contactStatus.setText(text);
            CollapseActionBarView headerView = this.headerView;
            headerView.contactStatus.setVisibility(View.VISIBLE);
        }

        this.addNewPanel.setOnClickListener(new AddContactClickListener(this));
    }
}
