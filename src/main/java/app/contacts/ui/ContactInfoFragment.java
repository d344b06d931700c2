/*
 * Shows one contact's details with its numbers, call rates, avatar, live presence, an invite
 * section and an embedded policy fragment. onCreate reads the mode, panel flags and any found user
 * from the intent and arguments, and onCreateView inflates the views. Each onResume, like each
 * successful edit result, runs loadContact and then bindContactViews in that order, since binding
 * reads the contact that loading resolves. loadContact registers the fragment as a RateService
 * listener whose onRate fills numbersByKey and the adapter, and onPause removes it. setSipPresence
 * registers one PresenceReceiver that rewrites the header subtitles, and onDestroyView unregisters
 * it.
 */
package app.contacts.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;
import com.google.android.material.appbar.AppBarLayout;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

import app.base.BaseFragmentActivity;
import app.base.TrackedFragment;
import app.contacts.invite.ContactIntentBuilder;
import app.core2.AppServices;
import app.task.WebPresenceManager;
import app.rates.RateService;
import o.a.sip.PresenceInfo;
import unique.packagename.contacts.ContactMode;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.search.FoundUser;
import unique.packagename.sip.SipManager;
import unique.packagename.util.imageloader.AppImageLoader;
import unique.packagename.widget.ActionBarView;
import unique.packagename.widget.CollapseActionBarView;
import unique.packagename.widget.LinearListView;
import unique.packagename.widget.PolicyOptionsChatFragment;
import app.sip.registration.SipObserver;
import app.device.CommonUtils;
import androidx.appcompat.app.ActionBar;

public class ContactInfoFragment extends TrackedFragment implements RateService.RateListener,
        View.OnTouchListener, AppBarLayout.OnOffsetChangedListener {
    public static final int defaultFlags = 0;
    public ImageView avatarView;
    public Contact contact;
    public ContactIntentBuilder contactEditLauncher;
    /**
     * Rates keyed by the prefix passed to onRate; the same map is handed to every
     * NumberListAdapter built in bindContactViews, so rates gathered earlier survive a rebind.
     */
    public HashMap<String, RateService.RateInfo> numbersByKey;
    public LinearListView numbersList;
    public NumberListAdapter numbersAdapter;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the fragment; adapter refreshes and FullSizeAvatarTask run through it.
     */
    public final Handler handler;
    /**
     * Mirrors contact.avatarExist while a contact is loaded, and is saved to and restored from the
     * instance state bundle.
     */
    public boolean favorite;
    public CollapseActionBarView collapsedHeader;
    public ActionBarView toolbarHeader;
    public LinearLayout addExistingSection;
    public LinearLayout addNewSection;
    public LinearLayout saveSection;
    public FoundUser foundUser;
    public RateService checkRateHandler;
    /**
     * Registered at most once per fragment instance, in setSipPresence.
     */
    public PresenceReceiver presenceReceiver;
    public String presenceText;
    /**
     * True while collapsedHeader is shown and toolbarHeader hidden; onOffsetChanged flips it when
     * the scroll crosses the 0.9 mark.
     */
    public boolean headerCollapsed;
    public boolean videoPossible;
    /**
     * Bitmask of panels to show; Integer.MAX_VALUE sets every bit, so all panels are visible
     * unless the intent's panels extra narrows it.
     */
    public int panelFlags;
    public ContactMode contactMode;
    public LinearLayout inviteSection;
    public ImageButton inviteButton;

    public class PresenceReceiver extends BroadcastReceiver {
        public SipUri sipUri;

        public PresenceReceiver(SipUri sipUri) {
            this.sipUri = sipUri;
        }

        @Override
        public void onReceive(Context context, final Intent intent) {
            // The broadcast callback does not touch views itself; all updates are posted to the
            // activity's UI thread.
            ContactInfoFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 2 is online, 3 offline, 4 away and 5 busy; any other value, including
                    // the default 0, leaves presenceText as it was and only rewrites the subtitles
                    // with it.
                    int status = intent.getIntExtra("onPresenceChangedStatusExtra", 0);

                    switch (status) {
                        case 2:
                            presenceText = getString(R.string.presence_online);
                            collapsedHeader.showPresenceIcon(R.drawable.online);
                            break;
                        case 3:
                            long time = intent.getLongExtra("onPresenceChangedTimestampExtra", -1);
                            // A missing or non-positive timestamp shows the plain offline text; a
                            // positive one becomes a relative span with minute resolution, so a
                            // timestamp five minutes old reads as five minutes ago.
                            if (time <= 0) {
                                presenceText = getString(R.string.presence_offline);
                                collapsedHeader.showPresenceIcon(R.drawable.offline);
                                break;
                            } else {
                                presenceText = DateUtils.getRelativeTimeSpanString(time, Calendar.getInstance().getTimeInMillis(), 60000).toString();
                                collapsedHeader.showPresenceIcon(R.drawable.offline);
                                break;
                            }
                        case 4:
                            presenceText = getString(R.string.presence_away);
                            collapsedHeader.showPresenceIcon(R.drawable.away);
                            break;
                        case 5:
                            presenceText = getString(R.string.presence_busy);
                            collapsedHeader.showPresenceIcon(R.drawable.busy);
                            break;
                        default:
                            break;
                    }

                    // Both headers get the same subtitle, so the text stays correct whichever
                    // header onOffsetChanged is showing.
                    collapsedHeader.subtitle.setText(presenceText);
                    toolbarHeader.subtitle.setText(presenceText);
                }
            });
        }
    }

    public ContactInfoFragment() {
        presenceText = "";
        headerCollapsed = false;
        videoPossible = true;
        panelFlags = Integer.MAX_VALUE;
        numbersByKey = new HashMap<>();
        contactMode = ContactMode.NORMAL;
        handler = new Handler();
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    public final void updateFavoriteIcon(MenuItem item) {
        if (contact != null) {
            // The contact's avatarExist flag is the source of the favorite state; with no contact,
            // the restored or previous value is used.
            favorite = this.contact.avatarExist;
        }
        item.setIcon(this.favorite ? R.drawable.contacts_actions_fav : R.drawable.contacts_actions_add_to_fav);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (contactEditLauncher != null) {
            contactEditLauncher.handleActivityResult(this, requestCode, resultCode, data);
        }
        // After a successful edit, the contact is reloaded and every view is bound again.
        if (resultCode == Activity.RESULT_OK) {
            loadContact();
            bindContactViews();
        }
    }

    @Override
    public void onRate(RateService.RateInfo rate, String prefix) {
        // Empty rates are ignored. A rate is stored twice: in numbersByKey under the prefix
        // argument and in the adapter's rateMap under rate.prefix.
        if (!"".equals(rate.rate)) {
            numbersByKey.put(prefix, rate);
            NumberListAdapter numberListAdapter = this.numbersAdapter;
            // Requires bindContactViews to have built the adapter; before that, requireNonNull
            // throws.
            Objects.requireNonNull(numberListAdapter);
            numberListAdapter.rateMap.put(rate.prefix, rate);
            if (this.handler != null) {
                // The refresh is posted rather than run directly, so the adapter updates on the
                // handler's thread whichever thread delivers the rate.
                this.handler.post(new AdapterRefreshRunnable(this));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the favorite state that updateFavoriteIcon falls back on when no contact is
            // loaded.
            favorite = savedInstanceState.getBoolean("extra_favorite_state");
        }
        panelFlags = getActivity().getIntent().getIntExtra("panels", Integer.MAX_VALUE);
        foundUser = (FoundUser) getActivity().getIntent().getParcelableExtra("EXTRA_FOUND_USER");
        Intent intent = getActivity().getIntent();
        ContactMode contactMode = ContactMode.NORMAL;
        // The mode extra is used as an ordinal into ContactMode.values() and must be in range;
        // when absent it is 0.
        this.contactMode = intent != null ? ContactMode.values()[intent.getIntExtra("mode", 0)] : contactMode;
        if (getArguments() != null) {
            videoPossible = getArguments().getBoolean("p_video_possible", true);
            // The arguments' p_mode is considered only when the intent gave NORMAL, so a
            // non-NORMAL intent mode takes precedence over the arguments.
            if (this.contactMode.equals(contactMode)) {
                this.contactMode = ContactMode.values()[getArguments().getInt("p_mode", 0)];
            }
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_info, menu);
        updateFavoriteIcon(menu.findItem(R.id.action_contact_favorite));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contactInfoView = inflater.inflate(R.layout.contact_info, container, false);
        collapsedHeader = (CollapseActionBarView) contactInfoView.findViewById(R.id.float_header_view);

        toolbarHeader = (ActionBarView) contactInfoView.findViewById(R.id.toolbar_header_view);
        if (toolbarHeader != null) {
            toolbarHeader.findViewById(R.id.back_ic).setVisibility(View.GONE);
        }
        avatarView = (ImageView) contactInfoView.findViewById(R.id.avatar_image);
        numbersList = (LinearListView) contactInfoView.findViewById(R.id.contact_numbers_list);
        inviteButton = (ImageButton) contactInfoView.findViewById(R.id.contact_info_invite_btn);
        // The button is always made visible here; whether its section shows is decided later in
        // bindContactViews.
        inviteButton.setVisibility(View.VISIBLE);
        TextView textView = (TextView) contactInfoView.findViewById(R.id.contact_info_invite_text);
        inviteSection = (LinearLayout) contactInfoView.findViewById(R.id.contact_info_invite_section);
        textView.setText(String.format(getString(R.string.contact_invite_to_vippie), new Object[]{getString(org.webrtc.R.string.app_name)}));
        saveSection = (LinearLayout) contactInfoView.findViewById(R.id.panel_found_user_save);
        addNewSection = (LinearLayout) contactInfoView.findViewById(R.id.panel_found_user_add_new);
        addExistingSection = (LinearLayout) contactInfoView.findViewById(R.id.panel_found_user_add_existing);

        AppBarLayout appBarLayout = (AppBarLayout) contactInfoView.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        // Only a BaseFragmentActivity host gets this toolbar as its support action bar, with
        // home-as-up enabled.
        if (getActivity() instanceof BaseFragmentActivity) {
            Toolbar toolbar = (Toolbar) contactInfoView.findViewById(R.id.toolbar);
            BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
            baseFragmentActivity.setSupportActionBar(toolbar);
            ActionBar supportActionBar = baseFragmentActivity.getSupportActionBar();
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }
        // Each entry pairs a panel flag with the view it controls.
        for (int[] ps : new int[][]{new int[]{4, R.id.contacts_call_log_section_incoming}, new int[]{256, R.id.panel_bottom_bar}}) {
            View panel = contactInfoView.findViewById(ps[1]);
            if (panel != null) {
                // With panels = 4, the incoming call-log section is shown and the bottom bar (bit
                // 256) is gone; views missing from the layout are skipped.
                panel.setVisibility((ps[0] & panelFlags) != 0 ? View.VISIBLE : View.GONE);
            }
        }
        return contactInfoView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters with the uri the receiver kept, which is the one used at registration.
        if (presenceReceiver != null) {
            SipManager sipManager = (SipManager) SipManager.getInstance();
            ((WebPresenceManager) sipManager.presenceManager).unregisterPresenceReceiver(getActivity(), presenceReceiver.sipUri, presenceReceiver);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fraction of the collapse travel, 0 fully expanded and 1 fully collapsed; a scroll range
        // of 200 with offset -190 gives 0.95.
        float position = ((float) Math.abs(verticalOffset)) / ((float) appBarLayout.getTotalScrollRange());
        // Views are swapped only when the position moves to the other side of 0.9: at 0.9 or more
        // with the collapsed header shown, the toolbar header takes over, and below 0.9 with it
        // hidden, the collapsed header returns. Scrolling within one side changes nothing.
        if (position < 0.9f || !headerCollapsed) {
            if (position < 0.9 && !headerCollapsed) {
                toolbarHeader.setVisibility(View.GONE);
                collapsedHeader.setVisibility(View.VISIBLE);
                headerCollapsed = !headerCollapsed;
            }
        } else {
            toolbarHeader.setVisibility(View.VISIBLE);
            collapsedHeader.setVisibility(View.GONE);
            headerCollapsed = !headerCollapsed;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String name;
        switch (item.getItemId()) {
            case R.id.action_contact_edit:
                // Editing is offered only for a stored contact; the placeholder built for a bare
                // number has id -1.
                if (!(contact == null || contact.id == -1)) {
                    ContactIntentBuilder builder = new ContactIntentBuilder(null);
                    // The result returns to onActivityResult with request code 12, where the kept
                    // builder handles it before the contact is reloaded.
                    startActivityForResult(builder.createEditIntent(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.id)), 12);
                    contactEditLauncher = builder;
                    break;
                }
                break;
            case R.id.action_contact_favorite:
                if (contact != null) {
                    // The in-memory flag is toggled before the write and toggled back when
                    // getPhotoId returns 0 or less. The icon and the stored contact are updated
                    // only for a positive result.
                    boolean prevVal = contact.avatarExist;
                    contact.avatarExist = !prevVal;
                    favorite = contact.avatarExist;

                    if (ContactsProvider.getInstance().getPhotoId(contact, favorite) > 0) {
                        updateFavoriteIcon(item);
                        ContactsProvider.getInstance().onContactChanged(contact);
                        name = contact.name;
                    } else {
                        contact.avatarExist = favorite = prevVal;
                    }
                    break;
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onPause() {
        // Stops rate callbacks while paused; loadContact registers the listener again on the next
        // resume.
        if (checkRateHandler != null) {
            checkRateHandler.removeListener(this);
        }
        if (numbersAdapter != null) {
            numbersAdapter.ratesRequested = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Contact and views are rebuilt on every resume, so changes made elsewhere show when the
        // screen returns.
        loadContact();
        bindContactViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_favorite_state", favorite);
    }

    public final void loadContact() {
        // Lookup order: the arguments' p_lookupkey, then the intent's EXTRA_LOOKUP_KEY, then a
        // contact id from the intent or arguments, then a match on the call-log display name, and
        // last a placeholder for a bare number.
        String p_lookupkey = null;
        if (getArguments() != null) {
            p_lookupkey = getArguments().getString("p_lookupkey");
        }

        if (TextUtils.isEmpty(p_lookupkey)) {
            p_lookupkey = getActivity().getIntent().getStringExtra("EXTRA_LOOKUP_KEY");
        }

        if (!TextUtils.isEmpty(p_lookupkey)) {
            this.contact = CommonUtils.contactLookup.getContactByLookupKey(p_lookupkey);
        }
        else {
            long contactId = getActivity().getIntent().getLongExtra("EXTRA_CONTACT_ID", -1L);

            // The arguments' p_contactId is read only when the intent carried no id.
            if (getArguments() != null && contactId == -1L) {
                contactId = getArguments().getLong("p_contactId", -1L);
            }
            // With no id, the call-log display name is matched as a contact, and a missing name is
            // looked up as an empty string.
            if (contactId < 0L) {
                String p_login = getActivity().getIntent().getStringExtra("extra_call_log_displayname");
                if (p_login == null) {
                    p_login = "";
                }
                Contact contact = CommonUtils.contactLookup.findContact(p_login, false);
                if (contact == null) {
                    contactId = -1L;
                }
                else {
                    contactId = contact.id;
                }
            }
            // When nothing resolves, this.contact keeps whatever an earlier call loaded.
            if (contactId >= 0L) {
                this.contact = CommonUtils.contactLookup.getContactById(Long.valueOf(contactId));
            }
        }

        // Unresolved or unsaved contacts fall back to EXTRA_NOT_A_CONTACT_NUMBER; without it the
        // method returns before the rate listener is registered.
        if (this.contact == null || this.contact.id < 0) {
            String p_number = getActivity().getIntent().getStringExtra("EXTRA_NOT_A_CONTACT_NUMBER");
            if (p_number == null) {
                return;
            }
            // Placeholder contact: one phone holding the number, the number as its name and id -1,
            // which disables editing.
            this.contact = new Contact();
            this.contact.phones.add(new Phone(p_number, null, 0, null, true));
            this.contact.name = p_number;
            this.contact.id = -1;
            // For a user found by search, the save panel is shown and the full-size avatar is
            // downloaded on a new thread under the AvatarManager lock, then FullSizeAvatarTask is
            // posted to the handler to display it. This runs on every call, so each resume starts
            // another download.
            if (foundUser != null) {
                saveSection.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Objects.requireNonNull((SipManager) SipManager.getInstance());
                        AvatarManager avatarManager = AvatarManager.getInstance();
                        String login = foundUser.login;
                        synchronized (avatarManager) {
                            avatarManager.downloadAvatar(login, 0, 0, AvatarManager.AvatarType.FULL_SIZE);
                        }
                        handler.post(new FullSizeAvatarTask(ContactInfoFragment.this));
                    }
                }).start();
                addNewSection.setOnClickListener(new InviteFriendClickListener(this));
                addExistingSection.setOnClickListener(new PickContactClickListener(this));
            }
        }

        // The contact is non-null here; with no phones the activity is finished, but this call
        // still goes on to register the rate listener.
        if (this.contact.phones.size() == 0) {
            getActivity().finish();
        }

        // The balance store serves as the RateService; onPause removes the listener again.
        checkRateHandler = ((AppServices) AppServices.getInstance()).balanceStore;
        if (checkRateHandler != null) {
            checkRateHandler.addListener(this);
        } else {
            Log.e("ContactInfoFragment", "problem obtaining checkrateHandler");
        }
    }

    public final void bindContactViews() {
        if (contact != null) {
            // A new adapter is built on each bind from an array copy of the phones, sharing
            // numbersByKey so rates already known show at once.
            NumberListAdapter numberListAdapter = new NumberListAdapter(getActivity(), contact.phones.toArray(new Phone[contact.phones.size()]), contact, numbersByKey, foundUser, videoPossible);
            numbersAdapter = numberListAdapter;
            Log.e("ContactInfoFragment", "contact has " + contact.phones.size());
            numbersList.setAdapter(numberListAdapter);

            // Both avatar views are loaded from contact.note.
            AppImageLoader.getInstance().displayImage(contact.note, avatarView, AppImageLoader.contactAvatarOptions);
            AppImageLoader.getInstance().displayAvatar(contact.note, toolbarHeader.avatar, "", false);
            SipUri firstPhone = contact.getDefaultPhone();
            // The invite section is hidden when the default phone is not a phone number or a found
            // user with a login exists; otherwise it shows, with one listener on both the button
            // and the section.
            boolean validPhoneAvailable = false;
            if (firstPhone != null && !firstPhone.isPhoneNumber) {
                validPhoneAvailable = true;
            }
            else {
                if (foundUser != null && !TextUtils.isEmpty(foundUser.login))
                    validPhoneAvailable = true;
            }
            if (!validPhoneAvailable) {
                inviteSection.setVisibility(View.VISIBLE);
                LordaLorClickListener inviteClickListener = new LordaLorClickListener(this);
                inviteButton.setOnClickListener(inviteClickListener);
                inviteSection.setOnClickListener(inviteClickListener);
            } else {
                inviteSection.setVisibility(View.GONE);
            }

            SipObserver presence;

            // Presence is tracked only when the first visible phone is not a phone number.
            SipUri defaultSip = contact.getFirstVisiblePhone();
            if (defaultSip != null) {
                SipManager sipManager = (SipManager) SipManager.getInstance();
                presence = sipManager.presenceManager;

                if (!defaultSip.isPhoneNumber) {
                    setSipPresence(defaultSip, presence);
                }
            }
            collapsedHeader.title.setText(contact.name);
            toolbarHeader.title.setText(contact.name);

            // A contact with no visible phones gets its titles but no policy fragment.
            if (!contact.hasVisiblePhones())
                return;
            SipUri contactSip = contact.getFirstVisiblePhone();
            String sipTo = contactSip.getUser();
            String phoneNumber = "";

            if (numbersList != null && !contact.phones.isEmpty()) {
                // The number comes from the first element in the phones collection's iteration
                // order, which need not be the visible phone whose user becomes the login.
                Phone first = (Phone) contact.phones.iterator().next();
                phoneNumber = first.getFormattedUri().getNumber();
            }

            // The policy fragment is replaced on each bind and receives the contact, the SIP user
            // as login and that number.
            Fragment policyFragment = new PolicyOptionsChatFragment();
            Bundle args = new Bundle();
            args.putParcelable("contact", contact);
            args.putString("login", sipTo);
            args.putString("number", phoneNumber);
            policyFragment.setArguments(args);
            FragmentTransaction transaction = getActivity().
                    getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_policy_fragment, policyFragment, null);
            transaction.commit();
        }
    }

    private void setSipPresence(SipUri defaultSip, SipObserver presence) {
        String message = "setSipPresence of " + defaultSip;
        SipFormattedUri sipFormattedUri = defaultSip.getFormattedUri();
        long contactId = -1L;
        if (contact != null) {
            contactId = this.contact.id;
        }
        if (sipFormattedUri != null) {
            long presenceContactId = -1L;

            if (contact != null) {
                presenceContactId = contact.id;
            }

            WebPresenceManager webPresenceManager = (WebPresenceManager) presence;
            // The current presence is shown at once; later changes arrive through the receiver.
            PresenceInfo presenceInfo = webPresenceManager.getPresence(sipFormattedUri, presenceContactId);
            collapsedHeader.contactStatus.setText(presenceInfo.presenceText);
            collapsedHeader.contactStatus.setVisibility(View.VISIBLE);
            // Registers only once; later binds keep the existing receiver.
            if (presenceReceiver == null) {
                presenceReceiver = new PresenceReceiver(sipFormattedUri);
                webPresenceManager.registerPresenceReceiver(getActivity(), sipFormattedUri, contactId, presenceReceiver);
            }
        }
    }
}
