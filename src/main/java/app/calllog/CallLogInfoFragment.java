/*
 * Shows the details of one call-log event read from the fragment arguments: the display name, a
 * list of the matching call records, action buttons, and the call and SMS rates for the number.
 * onCreate reads the event and subscribes to the rate service. onCreateView inflates and binds the
 * views, wires the contact panels and the toolbar, and either shows cached rates or sends a rate
 * request for the number with "int" in front of it. onViewCreated picks the paid or free action
 * set, builds the list adapter and starts loader 1. Rate replies reach onRate, which caches them
 * in ratesByNumber and updates both rate labels, while the loader callbacks move the query cursor
 * into the adapter.
 */
package app.calllog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;
import com.google.android.material.appbar.AppBarLayout;
import com.jalvatra.sip.SipFormattedUri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.base.BaseFragmentActivity;
import app.base.TrackedFragment;
import app.account2.SettingsManagerImpl;
import app.chat.attachment.CallDurationAdapter;
import app.chat.attachment.EventEntry;
import app.messages.replay.adapter.ReplayAdapter;
import app.contacts.invite.ContactIntentBuilder;
import app.core2.AppServices;
import app.balance.CurrencyFormatter;
import app.rates.RateService;

import unique.packagename.calling.CallActivity;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.EventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.widget.LinearListView;

/**
 * Acts as its own loader callback for the call-record query and as a rate listener. Shared state
 * such as info, views and adapter is filled in lifecycle order: onCreate, then onCreateView, then
 * onViewCreated.
 */
public class CallLogInfoFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks, RateService.RateListener {

    /**
     * Holds the action buttons and rate labels found in onCreateView. Only one button set is wired
     * for a given event, chosen from info.pay in onViewCreated.
     */
    public class CallLogViews {
        public TextView callRateText;
        public TextView smsRateText;
        public LinearLayout freeSmsButton;
        public LinearLayout freeCallButton;
        public LinearLayout freeVideoButton;

        public LinearLayout internalSmsButton;
        public LinearLayout internalCallButton;
    }

    public boolean titlePending = false;

    /**
     * Cache of rate replies keyed by the number with every "int" removed, so lookups with
     * info.number match. It is filled only in onRate.
     */
    public HashMap<String, RateService.RateInfo> ratesByNumber = new HashMap<String, RateService.RateInfo>();

    /**
     * Set before the first rate request in onCreateView. While it is false the cache is never read
     * there, and a request is sent whenever it is false or the number has no cached entry.
     */
    public boolean rateRequested = false;

    /**
     * Taken from the app services in onCreate. When it is null no listener is added or removed.
     */
    public RateService rateService;

    /**
     * A reply with an empty rate string is ignored. Otherwise the reply is cached first and the
     * labels are then refreshed from the entry for info.number, so a reply for another number only
     * fills the cache. For example, a reply with prefix "int123" is stored under "123" and shown
     * only when info.number is "123".
     */
    @Override
    public void onRate(RateService.RateInfo rateInfo,
                       String internal) {
        if (!"".equals(rateInfo.rate)) {
            // rates are stored under the number without the "int" prefix
            ratesByNumber.put(rateInfo.prefix.replace("int",
                    ""), rateInfo);
            RateService.RateInfo numberRate = ratesByNumber.get(info.number);
            if (numberRate != null) {
                views.smsRateText
                        .setText(CurrencyFormatter.withSymbol(
                                numberRate.smsRate));
                views.callRateText
                        .setText(CurrencyFormatter.withSymbol(
                                numberRate.rate));
            }
        }
    }

    /**
     * The call-log event from the "event_data" argument. Its number and timestampDate drive the
     * query, its number drives the rates, and pay chooses the action set.
     */
    public EventData info;
    /**
     * When set, it receives every activity result before onActivityResult checks for RESULT_OK.
     */
    public ContactIntentBuilder activityResultHandler;
    public LinearLayout actionsRow;
    public LinearListView callLogList;
    public LinearLayout saveContactPanel;
    public LinearLayout addNewContactPanel;
    public LinearLayout addExistingContactPanel;
    public AppBarLayout appBarLayout;

    public CallLogViews views = new CallLogViews();

    /**
     * Created in onViewCreated before loader 1 starts, because onLoadFinished and onLoaderReset
     * use it directly.
     */
    public ReplayAdapter adapter;

    /**
     * Maps event type ids to list entries for the adapter. Only type 1 is registered, with a
     * call-duration entry, so the list has a single view type.
     */
    public static class EntryTypeProvider implements IEntryTypeProvider {

        public final static LinkedHashMap<Integer, EventEntry> entriesByType = new LinkedHashMap<>();

        static {
            entriesByType.put(1, new CallDurationAdapter());
        }

        /**
         * Built from the map keys in insertion order, and it must stay below the static block so
         * the key is already present when it runs. getEntryIndex returns a position in this list:
         * type 1 gives 0, and an unregistered type gives -1.
         */
        public final static List<Integer> typeIds = new ArrayList<>(entriesByType.keySet());

        @Override
        public Collection<EventEntry> getEntries() {
            return entriesByType.values();
        }

        @Override
        public ViewMode getViewMode() {
            return ViewMode.COMMON;
        }

        @Override
        public EventEntry getEntry(Integer messageType, Integer messageFlag) {
            // The flag is ignored, and an unregistered type gives null.
            return entriesByType.get(messageType);
        }

        @Override
        public int getEntryIndex(Integer messageType, Integer messageFlag, Cursor itemCursor) {
            return typeIds.indexOf(messageType);
        }

        @Override
        public int getViewTypeCount() {
            return entriesByType.size();
        }
    }

    /**
     * Falls back to the raw number when the event carries no display name.
     */
    public String getDisplayName() {
        return info.displayName == null ? info.number : info.displayName;
    }

    /**
     * Returns an empty string here; the contact subclass returns live presence text instead.
     */
    public String getPresenceText() {
        return "";
    }

    public TextView nameText;

    /**
     * Free variant shows SMS, voice and video buttons. For a phone-number URI both call buttons
     * start the same ordinary call; other URIs go through startCall with the video flag
     * false or true.
     */
    public void setupFreeActions() {
        views.freeSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MessagesFragmentActivity.createIntent(getActivity(), info.toSipFormattedUri(), null));
            }
        });
        views.freeSmsButton.setVisibility(View.VISIBLE);

        views.freeCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SipFormattedUri uri = info.toSipFormattedUri();
                if (uri.isPhoneNumber) {
                    CallActivity.startCall(getActivity(), uri, null);
                } else {
                    CallActivity.startCall(getActivity(), uri, null, false);
                }
            }
        });
        views.freeCallButton.setVisibility(View.VISIBLE);

        views.freeVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SipFormattedUri uri = info.toSipFormattedUri();
                if (uri.isPhoneNumber) {
                    CallActivity.startCall(getActivity(), uri, null);
                } else {
                    CallActivity.startCall(getActivity(), uri, null, true);
                }
            }
        });
        views.freeVideoButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used for paid events. It wires SMS and call only, with no video button, and the call always
     * uses the three-argument startCall whatever the URI type.
     */
    public void setupInternalActions() {
        views.internalSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(MessagesFragmentActivity.createIntent(getActivity(), info.toSipFormattedUri(), null));
            }
        });
        views.internalSmsButton.setVisibility(View.VISIBLE);

        views.internalCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallActivity.startCall(getActivity(), info.toSipFormattedUri(), null);
            }
        });
        views.internalCallButton.setVisibility(View.VISIBLE);

        // Shows the call rate right away if an earlier onRate reply is cached. Otherwise the label
        // stays as it is until onRate fills it.
        if(ratesByNumber.get(info.number) != null) {
            views.callRateText.setText(CurrencyFormatter.withSymbol(ratesByNumber.get(info.number).rate));
        }
    }

    /**
     * Any RESULT_OK closes the host activity, whatever the request code, after the handler has had
     * its turn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (activityResultHandler != null) {
            activityResultHandler.handleActivityResult(this, requestCode, resultCode, data);
        }

        if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is added here and removed in onDestroy, so it spans the whole fragment
        // lifetime rather than just the view lifetime.
        rateService = ((AppServices) AppServices.getInstance()).balanceStore;
        if (rateService != null) {
            rateService.addListener(this);
        }

        // Later methods read info without checking it, so the "event_data" argument must be
        // present.
        info = (EventData) getArguments().getParcelable("event_data");
    }

    @Override
    public void onDestroy() {
        if (rateService != null) {
            rateService.removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Loader 1 selects call-log events with the same number and date as this event, newest
     * timestamp first, and any other id yields null. For example, number "123" with timestampDate
     * 1000 gives the selection args ["123", "1000"].
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1:
                return new CursorLoader(getActivity(), EventsContract.CallLogEvents.CONTENT_URI,
                        EventsContract.ChatEvents.PROJECTION, "number=? AND date= ?",
                        new String[]{info.number, Long.toString(info.timestampDate)},
                        "timestamp DESC");
            default:
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.callslog_info, container, false);

        actionsRow = (LinearLayout) view.findViewById(R.id.actions_row);

        callLogList = (LinearListView) view.findViewById(R.id.contact_callog_incoming);
        saveContactPanel = (LinearLayout) view.findViewById(R.id.panel_found_user_save);
        addNewContactPanel = (LinearLayout) view.findViewById(R.id.panel_found_user_add_new);
        addExistingContactPanel = (LinearLayout) view.findViewById(R.id.panel_found_user_add_existing);

        views.freeSmsButton = (LinearLayout) view.findViewById(R.id.freesms);
        views.freeCallButton = (LinearLayout) view.findViewById(R.id.freecall);
        views.freeVideoButton = (LinearLayout) view.findViewById(R.id.freevid);

        views.internalSmsButton = (LinearLayout) view.findViewById(R.id.int_sms);
        views.internalCallButton = (LinearLayout) view.findViewById(R.id.int_call);
        views.callRateText = (TextView) view.findViewById(R.id.call_rate);
        views.smsRateText = (TextView) view.findViewById(R.id.sms_rate);

        nameText = (TextView) view.findViewById(R.id.callslog_info_name);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);

        TextView freeOptionsText = (TextView) view.findViewById(R.id.free_options_text);

        // The presence section is hidden in this class; the contact subclass makes it visible
        // again.
        view.findViewById(R.id.callslog_info_presence_text_section).setVisibility(View.INVISIBLE);
        nameText.setText(getDisplayName());

        saveContactPanel.setVisibility(View.VISIBLE);

        addNewContactPanel.setOnClickListener(new ForwardClickListener(CallLogInfoFragment.this));
        addExistingContactPanel.setOnClickListener(new PickContactClickListener(CallLogInfoFragment.this));

        // The toolbar becomes the action bar only when the host is a BaseFragmentActivity, and the
        // offset listener gets that action bar.
        if (getActivity() instanceof BaseFragmentActivity) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

            ((BaseFragmentActivity) getActivity()).setSupportActionBar(toolbar);
            final ActionBar actionBar = ((BaseFragmentActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener(this, actionBar));
        }

        // The call rate is taken from the cache only after a request has already been made once.
        final String internal_key = info.number;
        if (rateRequested && ratesByNumber.containsKey(internal_key)) {
            views.callRateText.setText(CurrencyFormatter.withSymbol(ratesByNumber.get(internal_key).rate));
            views.callRateText.invalidate();
        }

        // On a cache miss, a rate request is sent for "int" plus the number, and the reply comes
        // back through onRate. Any exception while reading the settings or sending the request is
        // logged and swallowed, which leaves the labels unchanged.
        final String internalNumber = info.number;
        if (rateRequested && ratesByNumber.containsKey(internalNumber)) {
            views.smsRateText.setText(CurrencyFormatter.withSymbol(ratesByNumber.get(internalNumber).smsRate));
        } else {
            rateRequested = true;
            final String rateNumber = "int" + internalNumber;
            if (rateNumber != null
                    && rateNumber.length() != 0) {
                try {
                    SettingsManagerImpl settings = SettingsManagerImpl
                            .getInstance();
                    rateService.checkRate(getActivity(), settings.getUserName(), settings.getPassword(), rateNumber);
                } catch (Exception ex) {
                    Log.e("CallsLogInfoFragment", "", ex);
                }
            }
        }

        return view;
    }

    /**
     * Whatever cursor swapCursor returns is closed here. The newly delivered cursor stays with the
     * loader.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        switch (loader.getId()) {
            case 1:
                Cursor cr = adapter.swapCursor(cursor);
                if (cr != null)
                    cr.close();
                break;
        }
    }

    /**
     * Clears the adapter's cursor when loader 1 resets, so the list no longer holds loader-owned
     * data.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case 1:
                adapter.changeCursor(null);
                break;
        }
    }

    /**
     * The order matters here: the actions are wired first, then the adapter is built, and only
     * then is the loader started, because loader callbacks use the adapter.
     */
    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionsRow.setVisibility(View.VISIBLE);
        if (info.pay) {
            setupInternalActions();
        } else {
            setupFreeActions();
        }

        EntryTypeProvider entryTypeProvider = new EntryTypeProvider();
        adapter = new ReplayAdapter(getActivity(), entryTypeProvider, null);

        callLogList.setAdapter(adapter);
        final String internalNumber = info.number;

        getLoaderManager().initLoader(1, null, this);
    }

    /**
     * Returns null, so this fragment supplies no title of its own.
     */
    @Override
    public String getTitle(Context context) {
        return null;
    }
}
