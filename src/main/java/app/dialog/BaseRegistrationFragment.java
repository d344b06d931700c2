/*
 * Provides the shared country picker, SIM lookup and account-saving steps for registration
 * screens, while subclasses supply the layout and the reaction to a country choice. onCreateView
 * inflates getLayoutResId(), binds the terms, privacy and spinner views and installs the country
 * adapter. onViewCreated then preselects a country from the SIM before the selection listener is
 * attached. The spinner position is mirrored in selectedCountryIndex, and the ISO and calling-code
 * getters parse the adapter entry at that index. After registration, saveUserData writes settings,
 * the profile login and a system account, then moves on to the contact synchronization options
 * screen.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import app.account.AppAccountAuthenticator;
import app.base.TrackedFragment;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.logging.AppLogger;
import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;
import app.util.StringHelpers;
import app.util3.FragmentCallbackPoster;

import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.registration.contactsSynchronization.SynchronizationOptionsActivity;
import unique.packagename.registration.signup.data.RegistrationNumber;
import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;
import app.device.CommonUtils;

/**
 * Base class for registration fragments
 */
public abstract class BaseRegistrationFragment extends TrackedFragment {

    public FragmentCallbackPoster presenter;
    public Activity activity;
    public String countryIso;
    public TextView termsView;
    public TextView privacyView;
    public LinearLayout termsContainer;
    public Spinner countrySpinner;
    public LinearLayout countrySpinnerFrame;

    public CountrySpinnerAdapter countryAdapter;
    /**
     * Position of the chosen entry in countryAdapter. 0 serves as the fallback when no ISO
     * matches, and autoSelectCountryFromSim treats it as "nothing chosen yet".
     */
    public int selectedCountryIndex = 0;
    public ProgressDialog progressDialog;

    public BaseRegistrationFragment() {
        presenter = new FragmentCallbackPoster(this);
    }

    // Abstract methods

    public abstract void onCountrySelected(int index, String code);

    /**
     * The layout inflated by inflateLayout. It must contain the terms, privacy, container and
     * country spinner views that onCreateView looks up.
     */
    public abstract int getLayoutResId();

    public void dismissProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
            // Nulling the reference makes repeated calls, such as the one from onPause, harmless.
            progressDialog = null;
        }
    }

    /**
     * Guesses the country of an internationally prefixed number. If the spinner's selected entry
     * is among the candidates, that entry is returned; otherwise the first candidate is returned,
     * or null if there are none. Numbers shorter than five characters, or lacking a "+", "00" or
     * "011" prefix, give null. For "+48123", findCountries receives "48123".
     */
    public PhoneNumberParser.Country checkNumberCountry(String enteredPhoneNumber){
        PhoneNumberParser.Country result = null;
        String selectedCountryName = (String) countrySpinner.getSelectedItem();
        PhoneNumberParser.Country[] countriesForNumber = null;
        PhoneNumberParser phoneParser = new PhoneNumberParser(activity);
        if (enteredPhoneNumber.length() >= 5){
            // the calling code may be entered with "+", "00" or "011"; strip it before matching
            if (enteredPhoneNumber.startsWith("+")){
                countriesForNumber = phoneParser.findCountries(enteredPhoneNumber.substring(1));
            }else if(enteredPhoneNumber.startsWith("00")){
                countriesForNumber = phoneParser.findCountries(enteredPhoneNumber.substring(2));
            }else if(enteredPhoneNumber.startsWith("011")){
                countriesForNumber = phoneParser.findCountries(enteredPhoneNumber.substring(3));
            }
        }
        // Whole entry strings are compared, ignoring case, so the user's explicit spinner choice
        // decides between countries that share a calling code.
        if (!MessagingUtils.isEmptyString(selectedCountryName)){
            if (countriesForNumber != null){
                for (int i = 0; result == null && i < countriesForNumber.length; i++){
                    if (countriesForNumber[i].entry.equalsIgnoreCase(selectedCountryName)){
                        result = countriesForNumber[i];
                    }
                }
            }
        }

        if (result == null){
            //select first country from proposed
            if ((countriesForNumber != null) && (countriesForNumber.length > 0)){
                result = countriesForNumber[0];
            }
        }

        String logMessage = String.format("BaseRegistrationFragment: " +
                "checkNumberCountry for number: %s result: %s", enteredPhoneNumber, result);
        AppLogger.log.info(logMessage);
        return result;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflateLayout goes through getLayoutResId, so each subclass supplies its own layout.
        View view = inflateLayout(inflater, container);

        // activity must be set before setupCountryAdapter, which builds the adapter from it.
        activity = getActivity();
        countryIso = CommonUtils.getDeviceId(activity);

        termsView = (TextView) view.findViewById(R.id.registration_terms);
        privacyView = (TextView) view.findViewById(R.id.registration_privacy);
        termsContainer = (LinearLayout) view.findViewById(R.id.terms);
        countrySpinner = (Spinner) view.findViewById(R.id.registration_country_spiner);
        countrySpinnerFrame = (LinearLayout) view.findViewById(R.id.registration_country_spiner_frame);

        termsView.setOnClickListener(new TermsLinkClickListener(this));
        privacyView.setOnClickListener(new PrivacyPolicyLinkClickListener(this));

        // The adapter is created here because autoSelectCountryFromSim, run from onViewCreated,
        // needs countryAdapter already filled.
        setupCountryAdapter();

        return view;
    }

    @Override
    public void onDetach(){
        String logMessage = StringHelpers.newStringBuilder("BaseRegistrationFragment, detaching fragment ")
                .append(getActivity().getClass().getName()).toString();
        AppLogger.log.info(logMessage);

        super.onDetach();
    }

    @Override
    public void onPause(){

        super.onPause();
        // Dismissing here keeps the progress dialog from outliving the visible fragment.
        dismissProgressDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The SIM preselection runs before the listener is attached. selectCountry reports that
        // choice to onCountrySelected itself.
        autoSelectCountryFromSim();

        countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));
    }

    public void setupCountryAdapter(){
        // The label variant shows the country name and flag in the closed spinner. The dropdown
        // rows keep the full entry text.
        countryAdapter = new CountryLabelSpinnerAdapter(activity);
        countrySpinner.setAdapter(countryAdapter);
    }

    public String getActivatedAccountMessage(){
        return getText(R.string.registration_activated_account).toString();
    }

    public String getExistingAccountMessage(){
        return getText(R.string.registration_existing_account).toString();
    }


    /**
     * Returns the first adapter position whose entry StringHelpers.matchesUpperCase accepts for
     * the ISO with "[" and "]" delimiters. An empty ISO or no match gives 0, the first entry.
     */
    public int findCountryIndex(String countryIso){
        if (!countryIso.equals("")){
            for (int i = 0; i < countryAdapter.getCount(); i++){
                String entry = countryAdapter.getItem(i).toString();

                if (StringHelpers.matchesUpperCase(countryIso, StringHelpers.newStringBuilder("["), "]", entry)){
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Returns the text between the first "[" and the next "]". For an entry such as "Poland (+48)
     * [PL]" this is "PL", with its case kept, unlike CountrySpinnerAdapter.parseIso, which
     * lowercases it.
     */
    public String getSelectedCountryIso(){
        String selectedAsString = countryAdapter.getItem(selectedCountryIndex).toString();

        int startIndex = selectedAsString.indexOf("[") + 1;
        int endIndex = selectedAsString.indexOf("]", startIndex);
        String selectedIso = selectedAsString.substring(startIndex, endIndex);

        return selectedIso;

    }

    /**
     * Takes the text after the first "(+" up to the next ")", so "Poland (+48) [PL]" gives "48".
     * With no closing bracket, the end falls back to the last character, which is left out.
     */
    public String getSelectedCountryCode(){
        String selectedAsString = countryAdapter.getItem(selectedCountryIndex).toString();

        int startIndex = selectedAsString.indexOf("(+") + 2;

        int endIndex = selectedAsString.indexOf(")", startIndex);
        endIndex = endIndex < 0 ? selectedAsString.length() - 1 : endIndex;
        String selectedCode = selectedAsString.substring(startIndex, endIndex);

        return selectedCode;
    }

    /**
     * Moves the spinner and reports the new index and calling code to the subclass straight away.
     * An unmatched ISO selects position 0.
     */
    public void selectCountry(String iso, boolean animate){
        selectedCountryIndex = findCountryIndex(iso);
        countrySpinner.setSelection(selectedCountryIndex, animate);
        onCountrySelected(selectedCountryIndex, getSelectedCountryCode());
    }

    /**
     * Reads the SIM's line number and country, then finds the calling code of the adapter entry
     * for that country. It returns the number without "+" and without that leading code:
     * "+48123456789" with an entry carrying "(+48)" gives "123456789". A null number or an empty
     * SIM ISO yields "".
     */
    public String getPhoneNumberFromSim(){

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNumber = tm.getLine1Number();
        String iso = tm.getSimCountryIso();
        String selectedCountryCallingCode = "";
        if (!iso.equals("")){

            for (int i = 0; i < countryAdapter.getCount(); i++){
                String entry = countryAdapter.getItem(i).toString();


                if (StringHelpers.matchesUpperCase(iso, StringHelpers.newStringBuilder("["), "]", entry)){

                    String fullName = countryAdapter.getItem(i).toString();
                    try{
                        int codeStart = fullName.indexOf("(+") + 2;
                        int codeEnd = fullName.indexOf(")");
                        // Without a closing bracket after the code, selectedCountryCallingCode
                        // stays "" and only the "+" is removed from the number below.
                        if (codeStart > -1 && codeEnd > codeStart){
                            selectedCountryCallingCode = fullName.substring(codeStart, codeEnd);
                        }
                    }catch (Exception ex){
                        String logMessage = "Error getting country code from iso";
                        AppLogger.log.logException(logMessage, ex);
                    }
                    // Only the first matching entry is used.
                    break;
                }
            }
        }
        String logMessage = StringHelpers.concatTwoStrings("Obtained phone number is: ", phoneNumber);
        AppLogger.log.debug(logMessage);
        if (phoneNumber == null || "".equals(iso)){
             phoneNumber = "";
        }else{
            phoneNumber = phoneNumber.replace("+", "");

            // The startsWith check keeps replaceFirst from removing the code from anywhere but the
            // start of the number.
            if (phoneNumber.startsWith(selectedCountryCallingCode)){
                phoneNumber = phoneNumber.replaceFirst(selectedCountryCallingCode, "");
            }
            logMessage = StringHelpers.concatTwoStrings("RegistrationActivity setting number as: ", phoneNumber);
            AppLogger.log.info(logMessage);
        }

        return phoneNumber;

    }

    public View inflateLayout(LayoutInflater inflaterFromXml, ViewGroup container){
        return inflaterFromXml.inflate(getLayoutResId(), container, false);
    }

    public void hideKeyboard(){
        try{
            // Both the service and the current focus can be absent. Any other failure is logged
            // and the keyboard is left as it is.
            InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMgr != null && getActivity().getCurrentFocus() != null){
                inputMgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }catch (Exception ex){
            String logMessage = "Problem hiding keyboard, will not hide";
            AppLogger.log.logException(logMessage, ex);
        }
    }

    /**
     * An empty display name falls back to the prepared number. Settings are persisted before the
     * profile login and the system account are written, and the user then leaves the registration
     * flow.
     */
    public void saveUserData(String username, String password, String displayName, RegistrationNumber registrationNumber){
        AppLogger.log.info("BaseRegistrationFragment: saving userData to prefs");
        // saving user data in local settings

        if (MessagingUtils.isEmptyString(displayName)){
            displayName = registrationNumber.preparedNumber;
        }

        SettingsStore settingsStore = SettingsManagerImpl.getInstance().settingsStore;
        settingsStore.settings.get("settings_key_user_name").value = username;
        settingsStore.settings.get("settings_key_password").value = password;
        settingsStore.settings.get("settings_key_country_code").value = registrationNumber.countryCode;
        settingsStore.settings.get("settings_key_country_iso").value = registrationNumber.countryIso;
        settingsStore.settings.get("settings_key_registration_username").value = registrationNumber.preparedNumber;

        // This is reached when both the given display name and preparedNumber are empty; the
        // username then serves as the display name.
        if (TextUtils.isEmpty(displayName)){
            settingsStore.settings.get("settings_key_display_name").value = username;
        }else{
            settingsStore.settings.get("settings_key_display_name").value = displayName;
        }

        // All setting values above are written in this one save call.
        settingsStore.saveSettings();

        // store the login in the profile preferences
        SharedProfileEditor editor = (SharedProfileEditor) ProfileManager.getCurrentProfile().edit();
        // Stores the username under the LOGIN entry name in the current profile, committed
        // immediately after.
        editor.editor.putString(MyProfileEntry.LOGIN.name(), username);
        editor.editor.commit();
        AppAccountAuthenticator.createAccount(activity, username, password, password);
        Intent intent = new Intent(activity, SynchronizationOptionsActivity.class);
        // CLEAR_TOP together with finishAffinity removes the registration screens, so Back does
        // not return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finishAffinity();
    }

    public void autoSelectCountryFromSim(){
        // A non-zero index means a country is already chosen, so the SIM must not override it. A
        // deliberate pick of index 0 counts as unset.
        if (selectedCountryIndex>0){
            return;
        }

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        String simIso = tm.getSimCountryIso();
        String logMessage = StringHelpers.concatTwoStrings("Recieved countryIso: ", simIso);
        AppLogger.log.info(logMessage);
        // An empty or unknown SIM ISO selects position 0, without animation.
        selectCountry(simIso, false);
    }

    public void onRegistrationSuccess(String username, String password, String displayName, RegistrationNumber number){
        // Shows the existing-account text rather than getActivatedAccountMessage, then saves the
        // data and leaves the registration flow.
        String msg = getExistingAccountMessage();
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        saveUserData(username, password, displayName, number);
    }
}
