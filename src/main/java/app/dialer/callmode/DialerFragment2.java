/*
 * Drives a dialpad screen: keypad input, a country picker that rewrites the number's country
 * prefix, a balance button and an add-contact icon. Dialpad events arrive through
 * DialpadCallbacks, which either tries to call at once (call-through mode, chosen by spinner
 * position 0) or opens NumberSearchDialog through onNumberDialed. UI work goes through
 * messageHandler: balance callbacks, number edits and lifecycle methods post codes to it, and it
 * updates the button text, the icon and the country picker. The balance listener is added in
 * onViewCreated and onResume and removed in onDestroy, and the views it touches exist only after
 * onCreateView.
 */
package app.dialer.callmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;
import com.google.i18n.phonenumbers.Phonenumber;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.util.concurrent.CopyOnWriteArrayList;

import app.contacts.invite.ContactIntentBuilder;
import app.core2.AppServices;
import app.balance.Balance;
import app.balance.BalanceManager;
import app.balance.CurrencyFormatter;
import app.balance.bonus.BonusItem;
import app.rates.RateService.RateInfo;
import app.dialog.CountrySpinnerAdapter;
import app.dialog.PhoneNumberParser;
import app.account2.SettingsManagerImpl;
import o.a.sip.PhoneNumbers;
import app.logging.AppLogger;
import app.sip.registration.AbstractSipManager;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.dialer.widget.Dialpad;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.recharge.AccountFragmentActivity;

// Control de teclado de marcado
public class DialerFragment2 extends DialerFragment {
    
    /**
     * Set in onCreateView; most handlers below dereference it, so they must not run before the
     * view is built.
     */
    public Dialpad dialpad;
    public Button balanceButton;
    public Spinner countrySpinner;
    public Activity activity;
    public ImageView addContactIcon;
    /**
     * Taken from AppServices in onViewCreated and cleared in onDestroy; the casts to
     * BalanceManager below assume that is its concrete type.
     */
    public IBalanceHandler balanceHandler;
    /**
     * Created in onCreateView; its handler receives what codes 0, 1 and 2 from onNumberDialed and
     * onRateReceived.
     */
    public NumberSearchDialog statusDialog;
    /**
     * Holds only the builder from the latest add-contact tap, so onActivityResult forwards results
     * to it.
     */
    public ContactIntentBuilder activityResultHandler;
    
    /**
     * May run on whatever thread the balance manager calls back on, so it only posts the amount
     * text to messageHandler and touches no views.
     */
    public IBalanceHandler.BalanceCallback balanceListener = new IBalanceHandler.BalanceCallback() {
        @Override public void onBalanceLoaded(Balance balance) {
            messageHandler.sendMessage(messageHandler.obtainMessage(UPDATE_MESSAGE_COUNTER_FROM_DIALPAD,  balance.amountText));
        }
        
        @Override public void onListLoaded(CopyOnWriteArrayList<BonusItem> newBalances) {
        }
    };
    
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and every message is handled there.
     */
    public Handler messageHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch ( msg.what ) {
                case UPDATE_MESSAGE_COUNTER_FROM_DIALPAD : {
                    String accountBallance = (String) msg.obj;
                    // A message can arrive after the fragment is detached; getString and
                    // getActivity below would then fail, so the update is dropped.
                    if ( !isAdded() ) {
                        return;
                    }
                    DisplayMetrics disMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
                    String stateText = getString(R.string.msg_account_state);
                    SpannableString pricesText = new SpannableString(accountBallance);
                    // Half of DENSITY_HIGH is 120 dpi; at or below that only the bare amount is
                    // shown. Above it the text becomes "label:\nAMOUNT", with everything from the
                    // newline on in violet. Example: a 7-character label puts the colon at index
                    // 7, so the span starts at 8 (the newline) and runs to the end.
                    if ( disMetrics.densityDpi > DisplayMetrics.DENSITY_HIGH / 2 ) {
                        pricesText = new SpannableString(stateText + ":\n" + accountBallance);
                        pricesText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.vippie_violet)), stateText.length() + 1,
                                pricesText.length(), 0);
                        // At exactly medium density (160 dpi) the label and colon shrink to 70%;
                        // at every other density above 120 the amount grows to 120% instead.
                        if ( disMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM ) {
                            pricesText.setSpan(new RelativeSizeSpan(0.7f), 0, stateText.length() + 1, 0);
                        } else {
                            pricesText.setSpan(new RelativeSizeSpan(1.2f), stateText.length() + 1,
                                    pricesText.length(), 0);
                        }
                    }
                    balanceButton.setText(pricesText, TextView.BufferType.SPANNABLE);
                    break;
                }
                
                // Sent when the dialpad holds at least one character: the add-contact icon is
                // shown and the country picker is resynced to the new number.
                case UPDATE_CONTACT_ICON_FROM_DIALPAD : {
                    addContactIcon.setVisibility(View.VISIBLE);
                    refreshCountryPicker(DialerFragment2.this);
                    break;
                }
                
                // Sent when the dialpad is emptied; the icon is hidden but keeps its layout space
                // (INVISIBLE), and the picker is resynced as well.
                case UPDATE_CONTACT_ICON_FROM_STATUS : {
                    addContactIcon.setVisibility(View.INVISIBLE);
                    refreshCountryPicker(DialerFragment2.this);
                    break;
                }
                
                // Reads the handler from AppServices, not from the balanceHandler field, and skips
                // the refresh request when none is registered.
                case RESET_MESSAGE_COUNTER_FROM_DIALPAD : {
                    IBalanceHandler handler = ( (AppServices) AppServices.getInstance() ).balanceHandler;
                    if ( handler != null ) {
                        ( (BalanceManager) handler )
                                .onAction(getActivity(), IBalanceHandler.OnAction.REFRESH, new String[0]);
                    }
                    break;
                }
                
                // Lets other code set the dialpad text through the handler; msg.obj must be a
                // String.
                case UPDATE_DIALED_NUMBER : {
                    String number = (String) msg.obj;
                    dialpad.setNumber(number);
                    break;
                }
            }
        }
    };
    /**
     * Message codes for messageHandler; handleMessage switches on them, so each must stay
     * distinct.
     */
    public static final int RESET_MESSAGE_COUNTER_FROM_DIALPAD = 10;
    public static final int UPDATE_MESSAGE_COUNTER_FROM_DIALPAD = 5;
    public static final int UPDATE_CONTACT_ICON_FROM_DIALPAD = 7;
    public static final int UPDATE_CONTACT_ICON_FROM_STATUS = 9;
    public static final int UPDATE_DIALED_NUMBER = 11;
    
    /**
     * Index into countryAdapter of the chosen country; 0 is the call-through entry.
     * refreshCountryPicker can set it to -1 when no entry matches the user's dialing code.
     */
    public int selectedCountryPosition = 0;
    public CountryAdapter countryAdapter;
    
    /**
     * Single instance, passed to the dialpad in onCreateView.
     */
    public DialpadCallbacks dialpadListener = new DialpadCallbacks();
    
    public class DialpadCallbacks implements Dialpad.DialpadListener {
        @Override public void onOneKeyPressed() {
        }
        
        /**
         * Every edit picks the icon message by whether the number is empty; either way the country
         * picker is re-evaluated.
         */
        @Override public void onNumberUpdated(String newNumber, int action) {
            if ( newNumber.length() > 0 ) {
                messageHandler.sendEmptyMessage(UPDATE_CONTACT_ICON_FROM_DIALPAD);
            } else {
                messageHandler.sendEmptyMessage(UPDATE_CONTACT_ICON_FROM_STATUS);
            }
        }
        
        @Override public void onButtonPressed(int resId) {
            switch ( resId ) {
                // Call button. A non-empty number is stored under
                // "settings_key_last_number_from_dialpad" (persisted with saveSettings only when
                // setString returns true) and then dialed. An empty number instead restores the
                // stored one into the dialpad.
                case R.id.dialpad_btn_dialer_call : {
                    String infoString = "DialerActivity: callFromDialpad: getSipForNumber: " + dialpad.getSearchStatus(getEnteredNumber());
                    AppLogger.log.debug(infoString);
                    if ( dialpad != null ) {
                        String enteredNumber = getEnteredNumber();
                        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
                        if ( !TextUtils.isEmpty(enteredNumber) ) {
                            if ( settings.settingsStore.setString("settings_key_last_number_from_dialpad", enteredNumber) ) {
                                settings.settingsStore.saveSettings();
                            }
                            // Call-through mode: numbers that NativeNumbers accepts go to
                            // nativeCall. The rest become paid SIP calls unless the dialer is only
                            // picking a participant, in which case nothing is started here.
                            if ( callThrough ) {
                                String callNumber = getEnteredNumber();
                                if ( NativeNumbers.isNativeNumber(callNumber) ) {
                                    VippieApplication.nativeCall(getActivity(), callNumber);
                                } else {
                                    AppLogger.log.debug("Call thru state: false");
                                    if ( !addParticipantMode ) {
                                        if ( PhoneNumberParser.isPhoneNumber(callNumber) ) {
                                            callNumber = callNumber + "";
                                        }
                                        // A number without an international prefix is wrapped as
                                        // SipUri(enteredNumber, true). Its formatted URI is
                                        // rebuilt from the number when it is absent or when its
                                        // paid flag differs from the one just set.
                                        if ( !callNumber.startsWith("+") && !callNumber.startsWith("00") ) {
                                            SipUri uri = new SipUri(enteredNumber, true);
                                            uri.paid = true;
                                            SipUri formattedUri = uri.formattedUri;
                                            if ( formattedUri == null || formattedUri.paid != uri.paid ) {
                                                uri.formattedUri = new SipFormattedUri(uri.getNumber());
                                            }
                                            CallActivity.startCall(getActivity(), uri.formattedUri, null);
                                        } else {
                                            SipUri uri = new SipUri(callNumber, null, null, null);
                                            uri.paid = true;
                                            CallActivity.startCall(getActivity(), uri.getFormattedUri(), null);
                                        }
                                    }
                                }
                            } else {
                                // Outside call-through mode the number goes to the search dialog
                                // and is not called directly.
                                onNumberDialed(callThrough ? "+" + enteredNumber : enteredNumber, dialpad.getNonFormattedNumber());
                            }
                        } else {
                            dialpad.setNumber(settings.settingsStore.settings.get("settings_key_last_number_from_dialpad").value);
                        }
                    }
                    break;
                }
            }
        }
        
        /**
         * Sends the rate text to the search dialog as what 2, but only while the dialog is
         * showing.
         */
        @Override public void onRateReceived(RateInfo rateInfo) {
            if ( statusDialog != null ) {
                String callingMsg =
                        String.format(getString(R.string.dialer_msg_number_non_vippie), getString(org.webrtc.R.string.app_name), CurrencyFormatter.withSymbol(rateInfo.rate));
                callingMsg = String.format(callingMsg);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = callingMsg;
                if ( statusDialog != null && statusDialog.isShowing() ) {
                    long dialogCreateTime = dialogShowTime;
                    final long MIN_DIALOG_SHOWING_TIME = 2500;
                    long showDialogDelay = System.currentTimeMillis() - dialogCreateTime;
                    // Delays the message so the dialog stays up at least 2500 ms after
                    // onNumberDialed stamped dialogShowTime. Example: a rate arriving 900 ms after
                    // the stamp waits 1600 ms; one arriving after 3000 ms is clamped to 0 and sent
                    // at once.
                    showDialogDelay = MIN_DIALOG_SHOWING_TIME - showDialogDelay;
                    if ( showDialogDelay < 0 ) {
                        showDialogDelay = 0;
                    }
                    statusDialog.handler.sendMessageDelayed(msg, showDialogDelay);
                }
            }
        }
        
        @Override
        public void onDialpadCleared() {
        }
    }
    
    public boolean callThrough = false;
    /** Set while the dialer only picks a number to add to a call. */
    public boolean addParticipantMode = false;
    /** Time at which the search dialog was last asked to show. */
    private long dialogShowTime = 0;

    /**
     * A number not called through: the dialog shows the lookup, then the ways to call it (free
     * audio or video, paid call, invite).
     */
    public void onNumberDialed(String number, String nonFormattedNumber) {
        // Stamped before the messages so onRateReceived can measure how long the dialog has been
        // up.
        dialogShowTime = System.currentTimeMillis();
        // Queues what 0, then what 2 when the dialpad reports "sip_not_found" for this number and
        // what 1 otherwise, both on the dialog's handler in that order.
        statusDialog.handler.sendEmptyMessage(0);
        statusDialog.handler.sendEmptyMessage("sip_not_found".equals(dialpad.getSearchStatus(number)) ? 2 : 1);
    }
    
    /**
     * Rewrites the dialpad number to use the dialing code of the picked country.
     */
    public OnItemSelectedListener countrySelectedListener = new OnItemSelectedListener() {
        
        @Override public void onNothingSelected(AdapterView<?> parent) {
            selectedCountryPosition = 0;
        }
        
        @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            AppLogger.log.error("DialerFragment: on spiner item" + position);
            
            // The first selection event after countryListReady is cleared only sets the flag and
            // is ignored, so the spinner's initial selection leaves the number as it is. Later
            // events are treated as choices.
            if ( countryListReady ) {
                selectedCountryPosition = position;
            } else {
                countryListReady = true;
                return;
            }
            String number = dialpad.getNumber();
            String infoString = "DialerFragment changeCountry number " + number + " position " + position;
            AppLogger.log.debug(infoString);
            // Position 0 switches on call-through mode, where no "+" prefix is added below; any
            // other position switches it off.
            callThrough = ( position == 0 ) ? true : false;
            
            String phoneEntrancePrefix = "";
            // Country items carry their dialing code as "(+CODE)". Example: for an item such as
            // "Spain (+34) [ES]", indexOf("(+") + 2 lands on "3" and the next ")" follows "4", so
            // phoneEntrancePrefix is "34".
            if ( selectedCountryPosition != 0 ) {
                String item = countryAdapter.getItem(selectedCountryPosition).toString();
                int beginningIndex = item.indexOf("(+") + 2;
                int endIndex = item.indexOf(")", beginningIndex);
                phoneEntrancePrefix = item.substring(beginningIndex, endIndex);
            }
            String checkNumber = PhoneNumbers.buildNumber(number, "", "");
            // The number is treated as too short to hold a country code when buildNumber gives
            // under 5 characters. Outside call-through the field becomes "+" plus the new code, so
            // "12" with code 34 turns into "+34". In call-through the number is set back
            // unchanged.
            if ( number.isEmpty() || checkNumber.length() < 5 ) {
                if ( !callThrough ) {
                    number = "+" + phoneEntrancePrefix;
                }
                dialpad.setNumber(number);
            } else {
                String countryCodeDialpad = PhoneNumbers.getCountryCode(number);
                String countryCodeInfo = "DialerFragment countryCodeDialpad " + countryCodeDialpad;
                AppLogger.log.debug(countryCodeInfo);
                // With a recognised country code, the number keeps its international prefix and
                // national part and gets the new code in between. The national part comes from
                // libphonenumber; if parsing throws, the buildNumber result is used as it is. In
                // call-through mode the international prefix is left off.
                if ( countryCodeDialpad != null ) {
                    String phoneStartPrefix = PhoneNumbers.getInternationalPrefix(number);
                    String nationalNumber = PhoneNumbers.buildNumber(number, "", "+");
                    try {
                        long natNumber = PhoneNumbers.phoneUtil.parse(nationalNumber, "").getNationalNumber();
                        String nationalInfo = "PhoneNumberVippie nationalNUmber " + natNumber;
                        AppLogger.log.debug(nationalInfo);
                        nationalNumber = "" + natNumber;
                    } catch ( Exception e ) {
                    }
                    if ( !callThrough ) {
                        number = phoneStartPrefix + phoneEntrancePrefix + nationalNumber;
                    } else {
                        number = phoneEntrancePrefix + nationalNumber;
                    }
                } else {
                    // With no recognised code, "+CODE" is put in front of the whole number outside
                    // call-through; in call-through the number stays as it is.
                    if ( !callThrough ) {
                        number = "+" + phoneEntrancePrefix + number;
                    }
                }
                dialpad.setNumber(number);
            }
        }
    };
    /**
     * False until the spinner's first selection event has been swallowed; see onItemSelected.
     */
    public boolean countryListReady = false;
    
    /**
     * Syncs the country spinner to the dialpad number. In call-through mode the spinner's
     * selection and visibility are left alone.
     */
    public static void refreshCountryPicker(DialerFragment2 fragment) {
        String phoneNumber = fragment.dialpad.getNumber();
        // Detached while the selection changes below and reattached at the end on every path, so
        // the number-rewriting listener is not attached during these programmatic selections.
        fragment.countrySpinner.setOnItemSelectedListener(null);
        if ( !fragment.callThrough ) {
            // No international prefix yet: the spinner shows the user's own country. It is found
            // by ISO code or, when that is empty, by the first item containing "(+CODE)" for the
            // user's dialing code. With no match or no code the position is -1.
            if ( phoneNumber.isEmpty() || PhoneNumbers.getInternationalPrefix(phoneNumber).isEmpty() ) {
                fragment.countrySpinner.setVisibility(View.VISIBLE);
                
                String userCountryIso = SettingsManagerImpl.getInstance().getCountryIso();
                if ( userCountryIso.isEmpty() ) {
                    String userCountryCode = SettingsManagerImpl.getInstance().getCountryCode();
                    int selectedCountryPos = -1;
                    if ( !userCountryCode.equals("") ) {
                        for ( int i = 0; i < fragment.countryAdapter.countries.length; i++ ) {
                            if ( fragment.countryAdapter.getItem(i).toString().contains("(+" + userCountryCode + ")") ) {
                                selectedCountryPos = i;
                                break;
                            }
                        }
                    }
                    fragment.selectedCountryPosition = selectedCountryPos;
                    fragment.countrySpinner.setSelection(selectedCountryPos, true);
                } else {
                    fragment.selectCountryByCode(userCountryIso, true);
                }
            } else {
                // The number already has an international prefix. Its region comes from
                // libphonenumber, parsing the buildNumber result plus "00" and falling back to the
                // region of the parsed country calling code. A parse exception leaves the region
                // null, which hides the spinner.
                String countryCode = null;
                String userCountryCode = SettingsManagerImpl.getInstance().getCountryCode();
                String phoneEntrancePrefix = PhoneNumbers.buildNumber(phoneNumber, userCountryCode, "+");
                try {
                    Phonenumber.PhoneNumber phoneNumberLib = PhoneNumbers.phoneUtil
                            .parse(phoneEntrancePrefix + "00", "");
                    countryCode = PhoneNumbers.phoneUtil.getRegionCodeForNumber(phoneNumberLib);
                    String infoString = "PhoneNumberVippie countryCode " + phoneNumberLib.toString() + " iso " + countryCode;
                    AppLogger.log.debug(infoString);
                    if ( countryCode == null ) {
                        countryCode = PhoneNumbers.phoneUtil
                                .getRegionCodeForCountryCode(phoneNumberLib.getCountryCode());
                        String isoInfo = "PhoneNumberVippie iso from CountryCode" + countryCode;
                        AppLogger.log.debug(isoInfo);
                    }
                } catch ( Exception e ) {
                }
                
                String message = "DialerFragment changeNumber " + phoneNumber + " userCountryCode: " + userCountryCode
                        + " iso: " + countryCode + " CountryCode " + PhoneNumbers.getCountryCode(phoneNumber);
                AppLogger.log.debug(message);
                
                if ( countryCode != null ) {
                    fragment.countrySpinner.setVisibility(View.VISIBLE);
                    fragment.selectCountryByCode(countryCode, true);
                } else {
                    fragment.countrySpinner.setVisibility(View.INVISIBLE);
                }
            }
        }
        fragment.countrySpinner.setOnItemSelectedListener(fragment.countrySelectedListener);
    }
    
    @Override public String getTitle(Context context) {
        return context.getString(R.string.more_dialpad);
    }
    
    /**
     * Builds the view and wires the listeners. The fields set here must exist before the handler,
     * the dialpad callbacks or the lifecycle methods run.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialer, container, false);
        
        activity = getActivity();
        // The dialog gets a DialerFragmentListener wrapping this fragment as its host.
        statusDialog = new NumberSearchDialog(activity, new DialerFragmentListener(this));
        dialpad = (Dialpad) v.findViewById(R.id.dialer_dialpad);
        dialpad.setListener(dialpadListener);
        addContactIcon = (ImageView) v.findViewById(R.id.add_contact_icon);
        countrySpinner = (Spinner) v.findViewById(R.id.country_spinner);
        countryAdapter = new CountryAdapter(activity);
        countrySpinner.setAdapter(countryAdapter);
        
        balanceButton = (Button) v.findViewById(R.id.dialpad_btn_balance);
        balanceButton.setOnClickListener(new View.OnClickListener() {
            
            @Override public void onClick(View view) {
                startActivity(new Intent(getActivity(), AccountFragmentActivity.class));
            }
        });
        
        addContactIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override public void onClick(View view) {
                String enteredNumber = getEnteredNumber();
                ContactIntentBuilder intentBuilder = new ContactIntentBuilder(null);
                intentBuilder.phone = enteredNumber;
                intentBuilder.name = null;
                // The builder is kept after the insert screen starts so that onActivityResult can
                // hand it the result.
                startActivityForResult(intentBuilder.createInsertIntent(), 11);
                activityResultHandler = intentBuilder;
            }
        });
        
        countrySpinner.setOnItemSelectedListener(countrySelectedListener);
        // A launching intent's data is decoded and "tel:" removed, so "tel:%2B3412345" becomes
        // "+3412345"; without data the dialpad starts empty.
        if ( getActivity().getIntent().getData() != null ) {
            String uri = Uri.decode(getActivity().getIntent().getData().toString());
            dialpad.setNumber(uri.replace("tel:", ""));
        } else {
            dialpad.setNumber("");
        }
        
        return v;
    }
    
    /**
     * Forwards every result, whatever its request code, to the last add-contact builder, if there
     * is one.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( activityResultHandler != null ) {
            activityResultHandler.handleActivityResult(this, requestCode, resultCode, data);
        }
    }
    
    public final String getEnteredNumber() {
        return dialpad.getNumber();
    }
    
    /**
     * Selects the first item whose text contains "[CODE]", so "ES" matches "[ES]". An empty code
     * or no match selects position 0, the call-through entry.
     */
    public void selectCountryByCode(String code, boolean animate) {
        selectedCountryPosition = 0;
        
        if ( !code.equals("") ) {
            for ( int i = 0; i < countryAdapter.countries.length; i++ ) {
                String countryName = countryAdapter.getItem(i).toString();
                if ( countryName.contains("[" + code + "]") ) {
                    selectedCountryPosition = i;
                    break;
                }
            }
        }
        countrySpinner.setSelection(selectedCountryPosition, animate);
    }
    
    @Override public void onDestroy() {
        // Removes the listener from the manager so it stops posting to this fragment's handler
        // once the fragment is destroyed.
        if ( balanceHandler != null ) {
            if ( balanceListener != null ) {
                ( (BalanceManager) balanceHandler ).listeners
                        .remove(balanceListener);
            }
            balanceHandler = null;
        }
        super.onDestroy();
    }
    
    /**
     * Turns off key vibration and sounds while paused; onResume restores them from settings and
     * reverses setButtonsState.
     */
    @Override public void onPause() {
        super.onPause();
        dialpad.setVibration(false);
        dialpad.setSounds(false);
        dialpad.setButtonsState(true);
    }
    
    @Override public void onResume() {
        super.onResume();
        SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
        dialpad.setVibration(settings.isVibrationEnabled());
        dialpad.setSounds(settings.isKeytonesEnabled());
        dialpad.setButtonsState(false);
        
        // Reports registration to the manager, adds the listener again, shows any cached balance,
        // then queues a refresh request behind it.
        if ( balanceHandler != null ) {
            ( (BalanceManager) balanceHandler ).onAction(getActivity(),
                    IBalanceHandler.OnAction.ON_REGISTRATION, new String[] { "" });
        }
        
        if ( this.balanceHandler != null ) {
            ( (BalanceManager) this.balanceHandler ).addListener(this.balanceListener);
            final Balance balance = ( (BalanceManager) this.balanceHandler ).getBalance();
            if ( balance != null ) {
                messageHandler.sendMessage(messageHandler.obtainMessage(UPDATE_MESSAGE_COUNTER_FROM_DIALPAD, balance.amountText));
            }
        }
        messageHandler.sendEmptyMessage(RESET_MESSAGE_COUNTER_FROM_DIALPAD);
        
    }
    
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ( ( (AbstractSipManager) sipClient ).registering ) {
        }
        
        // Picks up the shared balance handler. A cached balance is shown at once if present, and
        // the queued RESET message then asks for a fresh one.
        this.balanceHandler = ( (AppServices) AppServices.getInstance() ).balanceHandler;
        if ( this.balanceHandler != null ) {
            ( (BalanceManager) this.balanceHandler ).addListener(this.balanceListener);
            final Balance balance = ( (BalanceManager) this.balanceHandler ).getBalance();
            if ( balance != null ) {
                messageHandler.sendMessage(messageHandler.obtainMessage(UPDATE_MESSAGE_COUNTER_FROM_DIALPAD, balance.amountText));
            }
        }
        
        messageHandler.sendEmptyMessage(RESET_MESSAGE_COUNTER_FROM_DIALPAD);
    }
    
    /**
     * Spinner adapter over the inherited countries array; getCount reports its full length.
     */
    public class CountryAdapter extends CountrySpinnerAdapter {
        
        public CountryAdapter(Context context) {
            super(context);
        }
        
        @Override public int getCount() {
            return countries.length;
        }
        
        @Override public Object getItem(int i) {
            return super.getItem(i);
        }
        
        /**
         * The closed spinner view uses the dialpad-specific layout, reuses the recycled view when
         * one is passed, and is filled through loadFlag with the item string.
         */
        @Override public View getClosedView(int position, View view, ViewGroup viewgroup) {
            if ( view == null ) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.registration_spinner_item_dialpad, null);
            }
            String item = (String) super.getItem(position);
            loadFlag(view, item);
            return view;
        }
    }
}
