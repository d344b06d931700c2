/*
 * Binds an array of Phone entries to rows with free in-app actions, an invite button,
 * international call and SMS rows, and per-number rates. getView inflates a row once and caches
 * its views in a NumberRowHolder tag. bindView then chooses which sections show and attaches fresh
 * listeners, which read activity, contact and foundUser back from the adapter. Rates are requested
 * from a RateService, keyed as "int" plus the display-formatted number. FoundUserInfoFragment puts
 * replies into the shared rateMap and triggers notifyDataSetChanged, so the next bind shows them.
 */
package app.contacts.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;

import java.util.HashMap;

import app.account2.SettingsManagerImpl;
import app.core2.AppServices;
import app.balance.CurrencyFormatter;
import app.rates.RateService;
import app.rates.RateService.RateInfo;
import o.a.sip.PhoneNumbers;
import unique.packagename.features.search.FoundUser;

public class NumberListAdapter extends BaseAdapter {

    public final Contact contact;
    public Phone[] phones;
    public Activity activity;
    public LayoutInflater inflater;
    public FoundUser foundUser;
    public RateService checkrateHandler;
    /**
     * Stays false until the first bind that finds no cached rate; while it is false, no cached
     * rate is shown.
     */
    public boolean ratesRequested = false;
    /**
     * The constructor replaces it with the caller's map, so caller and adapter write one map.
     */
    public HashMap<String, RateInfo> rateMap = new HashMap<>();
    /**
     * When false, the free video button is hidden.
     */
    public boolean videoEnabled = false;

    public NumberListAdapter(Activity activity, Phone[] phones, Contact contact,
                             HashMap<String, RateInfo> map, FoundUser foundUser, boolean videoEnabled) {
        this.rateMap = map;
        this.videoEnabled = videoEnabled;
        this.inflater = LayoutInflater.from(activity);
        this.checkrateHandler = ((AppServices) AppServices.getInstance()).balanceStore;
        this.activity = activity;
        this.phones = phones;
        this.contact = contact;
        this.foundUser = foundUser;
    }

    public final void bindView(NumberRowHolder rh, Phone phone, View row) {
        // A GSM number with no found user gets the invite layout instead of the free row; any
        // other row, including every found-user row, gets free call, video and SMS buttons.
        if (phone.isGsm && this.foundUser == null) {
            TextView textView = rh.typeLabel;
            int type = phone.type;
            String label = phone.normalizedNumber;
            // The label comes from the platform's phone type labels, with normalizedNumber passed
            // as the custom label.
            CharSequence cs = ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(), type, label);
            textView.setText(cs);
            setFreeRowVisible(rh, false);
            if (contact != null) {
                // A contact with exactly one phone gets no invite button.
                if (contact.phones.size() == 1) {
                    rh.inviteLayout.setVisibility(View.GONE);
                } else {
                    rh.inviteButton.setOnClickListener(new SmsClickListener(this, phone.address));
                }
            } else {
                rh.inviteButton.setOnClickListener(new SmsClickListener(this, phone.address));
            }
            row.setVisibility(View.VISIBLE);

            setVisible(false, rh.shareRow);
        } else {
            // The share row stays hidden here; only a what == 1 message on the handler shows it.
            setVisible(false, rh.shareRow);
            TextView textView = rh.typeLabel;
            CharSequence cs = ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(), phone.type, phone.normalizedNumber);
            textView.setText(cs);
            rh.freeCallButton.setOnClickListener(new CallClickListener(this, phone));
            rh.freeVideoButton.setOnClickListener(new VideoCallClickListener(this, phone));
            rh.freeSmsButton.setOnClickListener(new MessageClickListener(this, phone));
            setFreeRowVisible(rh, true);
            if (!videoEnabled) {
                rh.freeVideoButton.setVisibility(View.GONE);
            }

            row.setVisibility(View.VISIBLE);
        }

        // The international call and SMS listeners are attached on both branches, whatever the
        // visibility of intRow.
        rh.intCallRow.setOnClickListener(new FormattedCallClickListener(this, phone));
        rh.intSmsRow.setOnClickListener(new ClonedMessageClickListener(this, phone));

        // The key is "int" plus the display-formatted number: a number that formats as N is looked
        // up under intN.
        if (this.ratesRequested && this.rateMap.containsKey("int" + PhoneNumbers.formatForDisplay(phone.getNumber()))) {
            RateInfo rateInfo = this.rateMap.get("int" + PhoneNumbers.formatForDisplay(phone.getNumber()));
            rh.callRate.setText(CurrencyFormatter.withSymbol(rateInfo.rate));
            rh.callRate.setVisibility(View.VISIBLE);
            rh.callRate.invalidate();
        } else {
            rh.callRate.setVisibility(View.GONE);
        }

        // Same test as above. When it fails, the row shows progress in place of both rates and
        // asks the service again, so each bind without a cached rate sends a new request.
        if (this.ratesRequested && this.rateMap.containsKey("int" + PhoneNumbers.formatForDisplay(phone.getNumber()))) {
            RateInfo rateInfo = this.rateMap.get("int" + PhoneNumbers.formatForDisplay(phone.getNumber()));
            rh.smsRate.setText(CurrencyFormatter.withSymbol(rateInfo.smsRate));
            rh.smsRate.setVisibility(View.VISIBLE);
            rh.callProgress.setVisibility(View.GONE);
            rh.smsProgress.setVisibility(View.GONE);
        } else {
            rh.callProgress.setVisibility(View.VISIBLE);
            rh.smsProgress.setVisibility(View.VISIBLE);
            rh.callRate.setVisibility(View.GONE);
            rh.smsRate.setVisibility(View.GONE);
            this.ratesRequested = true;
            String rateNumberDisplay = "int" + PhoneNumbers.formatForDisplay(phone.getNumber());
            // No request is sent when the number formats as empty, though the progress bars stay
            // visible.
            if (!TextUtils.isEmpty(PhoneNumbers.formatForDisplay(phone.getNumber()))) {
                try {
                    SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
                    RateService mgr = this.checkrateHandler;
                    String uname = sm.getUserName();
                    String pw = sm.getPassword();
                    // The user name and password from settings go with the keyed number; any
                    // failure, including a missing RateService, is only logged.
                    mgr.checkRate(this.activity, uname, pw, rateNumberDisplay);
                } catch (Exception e) {
                    Log.e("NumberListAdapter", "", e);
                }
            }
        }

        rh.numberText.setText(phone.address);

        // GSM numbers are always callable; other numbers only when made solely of digits, *, #, +,
        // parentheses, spaces and hyphens. So "+1 (555) 010-0000" qualifies, a login containing
        // letters does not, and an empty string also matches.
        boolean callable = phone.isGsm || phone.normalizedNumber.matches("[0-9*#+() -]*");

        // A found user without a phone number never shows the international row.
        if (this.foundUser == null || !TextUtils.isEmpty(this.foundUser.phoneNumber)) {
            setVisible(callable, rh.intRow);
        } else {
            setVisible(false, rh.intRow);
        }
    }

    /**
     * Null views are skipped, so a layout lacking a section still binds.
     */
    public final void setVisible(boolean visible, View v) {
        if (v != null) {
            if (visible) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The free row and the invite layout exclude each other: showing one hides the other.
     */
    public final void setFreeRowVisible(NumberRowHolder rh, boolean freeRowVisible) {
        setVisible(freeRowVisible, rh.freeRow);
        setVisible(!freeRowVisible, rh.inviteLayout);
    }

    @Override
    public int getCount() {
        return this.phones.length;
    }

    @Override
    public Object getItem(int position) {
        return this.phones[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay stable when the phones array changes.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Phone phone = this.phones[position];
        // A row is inflated only when none is offered for reuse; a reused row brings its holder in
        // its tag.
        if (row == null) {
            row = this.inflater.inflate(R.layout.contact_info_number_row_new, null);
            row.setFocusable(true);
            NumberRowHolder rh = new NumberRowHolder();
            rh.typeLabel = (TextView) row.findViewById(R.id.contacts_info_numbers_type);
            rh.numberText = (TextView) row.findViewById(R.id.contacts_info_numbers_number);
            rh.inviteLayout = row.findViewById(R.id.contact_info_invite_layout);
            rh.inviteButton = row.findViewById(R.id.contact_info_invite_btn);
            // Hidden by default; bindView then sets it through setFreeRowVisible on either branch.
            rh.inviteLayout.setVisibility(View.GONE);

            rh.freeRow = row.findViewById(R.id.vippie_free_row);
            rh.freeCallButton = row.findViewById(R.id.vippie_freecall);
            rh.freeVideoButton = row.findViewById(R.id.vippie_freevid);
            rh.freeSmsButton = row.findViewById(R.id.vippie_freesms);

            rh.intRow = row.findViewById(R.id.contact_int_row);
            rh.intCallRow = row.findViewById(R.id.contact_int_call);
            rh.intSmsRow = row.findViewById(R.id.contact_int_sms);
            rh.callProgress = row.findViewById(R.id.contact_checkrate_call_progress);
            rh.smsProgress = row.findViewById(R.id.contact_checkrate_sms_progress);
            rh.callRate = row.findViewById(R.id.call_rate);
            rh.smsRate = row.findViewById(R.id.sms_rate);

            rh.shareRow = row.findViewById(R.id.contact_share);

            bindView(rh, phone, row);
            // The tag is set after the first bind; later calls for this row read it back.
            row.setTag(rh);
        } else {
            NumberRowHolder rh = (NumberRowHolder) row.getTag();
            bindView(rh, phone, row);
        }

        return row;
    }

    public class NumberRowHolder {
        public TextView typeLabel;
        public TextView numberText;
        public ImageView inviteButton;
        public LinearLayout inviteLayout;
        public LinearLayout freeRow;
        public LinearLayout shareRow;
        public ImageView freeCallButton;
        public ImageView freeVideoButton;
        public ImageView freeSmsButton;
        public RelativeLayout intCallRow;
        public LinearLayout intRow;
        public ProgressBar callProgress;
        public ProgressBar smsProgress;
        public TextView callRate;
        public TextView smsRate;
        public RelativeLayout intSmsRow;

        private NumberRowHolder() {
        }
    }

    /**
     * A message with what == 1 and a NumberRowHolder as obj switches that row to share mode: the
     * share row and invite layout are shown, while the free and international rows are hidden.
     */
    private Handler handler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                NumberRowHolder rh = (NumberRowHolder) msg.obj;
                setVisible(true, rh.shareRow);
                setFreeRowVisible(rh, false);
                setVisible(false, rh.intRow);
            }
        }
    };
}
