/*
 * Extends the call-log detail screen for an event tied to a saved contact, which is looked up by
 * the "contact_id" argument in onCreate. It keeps the base layout and flow but passes the contact
 * on to the message and call screens. It also shows the avatar, presence text and status icon,
 * hides the save-contact panel, and adds an options menu for editing the contact and toggling a
 * favorite flag. Presence comes from the SIP presence manager: onViewCreated reads the current
 * presence and registers a PresenceReceiver for the contact's first visible phone, and
 * onDestroyView unregisters it. The favorite flag is carried across recreation in the saved
 * instance state.
 */
package app.calllog;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import app.contacts.ui.ContactsDao;
import app.contacts.ui.ContactsProvider;
import app.task.WebPresenceManager;
import o.a.sip.PresenceInfo;

import unique.packagename.calling.CallActivity;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.sip.SipManager;
import unique.packagename.util.imageloader.AppImageLoader;
import app.device.CommonUtils;

public class ContactCallLogInfoFragment extends CallLogInfoFragment {

    public TextView statusText;
    public ImageView statusIcon;
    public ImageView avatarImage;
    public LinearLayout presenceSection;
    public TextView presenceStatusText;

    public Contact contact;
    /**
     * Set in onViewCreated and cleared in onDestroyView, so at most one receiver is registered per
     * view.
     */
    public PresenceReceiver presenceReceiver;

    /**
     * Prefers the contact's name and falls back to the event's name or number when no contact was
     * found.
     */
    @Override
    public String getDisplayName() {
        if (contact != null)
            return contact.name;
        return super.getDisplayName();
    }

    /**
     * Returns the text last set by PresenceReceiver, which is empty until the first broadcast
     * arrives.
     */
    @Override
    public String getPresenceText() {
        return presenceText;
    }

    /**
     * Same button logic as the base class, except that the contact is forwarded to the messaging
     * and call screens.
     */
    @Override
    public void setupFreeActions() {
        views.freeSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MessagesFragmentActivity.createIntent(getActivity(), info.toSipFormattedUri(), contact));
            }
        });
        views.freeSmsButton.setVisibility(View.VISIBLE);

        views.freeCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SipFormattedUri uri = info.toSipFormattedUri();
                if (uri.isPhoneNumber) {
                    CallActivity.startCall(getActivity(), uri, contact);
                } else {
                    CallActivity.startCall(getActivity(), uri, contact, false);
                }
            }
        });
        views.freeCallButton.setVisibility(View.VISIBLE);

        views.freeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SipFormattedUri uri = info.toSipFormattedUri();
                if (uri.isPhoneNumber) {
                    CallActivity.startCall(getActivity(), uri, contact);
                } else {
                    CallActivity.startCall(getActivity(), uri, contact, true);
                }
            }
        });
        views.freeVideoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the base version, this one does not fill the call-rate label from the cache; the
     * label only changes when onCreateView finds a cached rate or onRate refreshes it.
     */
    @Override
    public void setupInternalActions() {
        views.internalSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MessagesFragmentActivity.createIntent(getActivity(), info.toSipFormattedUri(), contact));
            }
        });
        views.internalSmsButton.setVisibility(View.VISIBLE);

        views.internalCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallActivity.startCall(getActivity(), info.toSipFormattedUri(), contact);
            }
        });
        views.internalCallButton.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors contact.avatarExist whenever a contact exists; without one, it keeps the value
     * restored from the saved state.
     */
    public boolean favorite;

    /**
     * Without a contact, the current flag is kept. For example, favorite true selects the filled
     * favorite icon and false selects the add-to-favorites icon.
     */
    public final void updateFavoriteIcon(MenuItem item) {
        if (contact != null)
            favorite = contact.avatarExist;

        item.setIcon(favorite ? R.drawable.contacts_actions_fav : R.drawable.contacts_actions_add_to_fav);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getLong returns 0 when "contact_id" is absent, and the lookup is then done with
        // id 0.
        long contactId = getArguments().getLong("contact_id");
        ContactsDao contactsDao = CommonUtils.contactLookup;
        contact = ((ContactsDao) contactsDao).getContactById(contactId);

        // The restored value only matters when no contact was found, because updateFavoriteIcon
        // overwrites it from the contact.
        if (savedInstanceState != null)
            favorite = savedInstanceState.getBoolean(EXTRA_FAVORITE_STATE);

        // Without this call the host never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_info, menu);

        MenuItem item = menu.findItem(R.id.action_contact_favorite);
        MenuItem itemM = menu.findItem(R.id.action_contact_edit);

        item.setVisible(true);
        itemM.setVisible(true);

        // Sets the initial favorite icon before the menu is shown.
        updateFavoriteIcon(item);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private final static String EXTRA_FAVORITE_STATE = "extra_favorite_state";

    /**
     * Written only by PresenceReceiver on the main thread and read back through getPresenceText.
     */
    public String presenceText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class inflates and binds the shared views first, and the contact-only views are
        // then looked up in the same layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        avatarImage = (ImageView) view.findViewById(R.id.avatar_image);

        statusIcon = (ImageView) view.findViewById(R.id.avatar_status_icon);
        statusIcon.setVisibility(View.VISIBLE);

        statusText = (TextView) view.findViewById(R.id.callslog_info_status);

        presenceSection = (LinearLayout) view.findViewById(R.id.callslog_info_presence_text_section);
        presenceSection.setVisibility(View.VISIBLE);
        presenceStatusText = (TextView) view.findViewById(R.id.callslog_info_presence_status);

        // The event already belongs to a saved contact, so the save-contact panel is hidden.
        saveContactPanel.setVisibility(View.GONE);

        return view;
    }

    /**
     * Unregisters with the URI stored in the receiver, which is the same one used to register it.
     * Clearing the field lets the next view register a fresh receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (presenceReceiver != null) {
            ((WebPresenceManager) ((SipManager) SipManager.getInstance()).presenceManager).
                    unregisterPresenceReceiver(getActivity(), presenceReceiver.sipUri, presenceReceiver);
            presenceReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_contact_edit:
                // Opens the contact editor with request code 3. Its result goes through the base
                // onActivityResult, where RESULT_OK closes the activity.
                Uri uri = ContentUris.withAppendedId(ContactsProvider.getInstance().getContentUri(), contact.id);

                Intent intent = new Intent(Intent.ACTION_EDIT, uri);

                try {
                    startActivityForResult(intent, 3);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.no_activity), Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.action_contact_favorite:
                // The flag is flipped locally before the write. The icon is refreshed only when
                // the provider reports at least one changed row; otherwise the local flag is
                // flipped back.
                contact.avatarExist = favorite = !contact.avatarExist;

                if (ContactsProvider.getInstance().getPhotoId(contact, favorite) > 0) {
                    updateFavoriteIcon(item);

                    // Reported only after a successful write, so listeners see the new flag.
                    ContactsProvider.getInstance().onContactChanged(contact);

                    final String name = contact.name;

                } else {
                    contact.avatarExist = favorite = !contact.avatarExist;
                }
                break;
        }

        // Both handled items still fall through to the superclass, and its return value is passed
        // on.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored under the same key that onCreate reads back.
        outState.putBoolean(EXTRA_FAVORITE_STATE, favorite);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base setup runs first (actions, adapter, loader), and then the avatar and presence
        // are filled from the contact, which must be present here.
        super.onViewCreated(view, savedInstanceState);

        AppImageLoader.getInstance().displayImage(contact.note, avatarImage,
                AppImageLoader.contactAvatarOptions);

        SipUri sipUri = contact.getFirstVisiblePhone();

        // With no visible phone there is nothing to watch, so both presence views are hidden and
        // no receiver is registered.
        if (sipUri == null) {
            presenceStatusText.setVisibility(View.INVISIBLE);
            presenceSection.setVisibility(View.INVISIBLE);

        } else {
            WebPresenceManager presenceManager = (WebPresenceManager) ((SipManager) SipManager.getInstance())
                    .presenceManager;

            // The presence URI keeps only the user part of the phone URI. The same object is
            // stored in the receiver so that unregistering matches.
            SipUri presenceUri = new SipUri(sipUri.getUser(), null, null, null);
            long contactId = contact.id;
            PresenceInfo info = presenceManager.getPresence(presenceUri, contactId);

            // Only the initial status text is set here; live updates go to presenceStatusText and
            // the icon through the receiver.
            statusText.setText(info.presenceText);

            // Registers at most once per view; onDestroyView unregisters with the same URI and
            // receiver and clears the field.
            if (presenceReceiver == null) {
                presenceReceiver = new PresenceReceiver(this, presenceUri);
                presenceManager.registerPresenceReceiver(getActivity(), presenceUri, contact.id, presenceReceiver);
            }
        }
    }

    /**
     * Holds the fragment only weakly, so the registered receiver does not keep it reachable.
     * Broadcasts that arrive after the fragment is collected are ignored.
     */
    public static class PresenceReceiver extends BroadcastReceiver {
        public final WeakReference<ContactCallLogInfoFragment> fragmentRef;
        public SipUri sipUri;

        public PresenceReceiver(ContactCallLogInfoFragment fragment, SipUri sipUri) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.sipUri = sipUri;
        }

        @Override
        public void onReceive(Context context, final Intent presenceIntent) {
            final ContactCallLogInfoFragment fragment = fragmentRef.get();

            if (fragment != null) {
                // All view and text updates are posted to the main thread.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing extra reads as 0, which matches no case, so presenceText and
                        // the views stay unchanged.
                        final int statusCode = presenceIntent.getIntExtra(
                                "onPresenceChangedStatusExtra", 0);

                        // 2 online, 3 offline, 4 away, 5 busy
                        switch (statusCode) {
                            case 3: {
                                long timestamp = presenceIntent.getLongExtra("onPresenceChangedTimestampExtra", -1);
                                // A positive timestamp becomes relative text at minute resolution,
                                // such as "10 minutes ago" for a time ten minutes before now. A
                                // missing extra reads as -1 and shows the plain offline string.
                                if (timestamp > 0) {
                                    CharSequence relativeTime = DateUtils.getRelativeTimeSpanString (timestamp, Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                                    fragment.presenceText = relativeTime.toString();
                                } else {
                                    fragment.presenceText = fragment.getString(R.string.presence_offline);
                                }
                                break;
                            }
                            case 5: {
                                fragment.presenceText = fragment.getString(R.string.presence_busy);
                                break;
                            }
                            case 4: {
                                fragment.presenceText = fragment.getString(R.string.presence_away);
                                break;
                            }
                            case 2: {
                                fragment.presenceText = fragment.getString(R.string.presence_online);
                                break;
                            }
                        }

                        // The text and icon change only when the new text differs from what is
                        // shown. For example, two identical busy broadcasts update the views once.
                        if (!fragment.presenceStatusText.getText().equals(fragment.presenceText)) {
                            fragment.presenceStatusText.setText(fragment.presenceText);

                            switch (statusCode) {
                                case 3: {
                                    fragment.statusIcon.setBackgroundResource(R.drawable.offline);
                                    break;
                                }
                                case 5: {
                                    fragment.statusIcon.setBackgroundResource(R.drawable.busy);
                                    break;
                                }
                                case 4: {
                                    fragment.statusIcon.setBackgroundResource(R.drawable.away);
                                    break;
                                }
                                case 2: {
                                    fragment.statusIcon.setBackgroundResource(R.drawable.online);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }
    }
}
