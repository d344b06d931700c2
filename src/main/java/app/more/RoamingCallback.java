/*
 * Receives the DID lookup started by RoamingSwitchListener and turns its result into the roaming
 * switch state. Loading is shown and hidden by posting ShowProgressTask and DismissProgressTask on
 * the fragment's uiHandler. showNumbers, also posted there, takes the number whose country code
 * matches the configured country ISO and normalises it to "+" form. It then opens the dialer with
 * a code built from that number and marks roaming on. Otherwise it turns the switch and the
 * "roamingFreeActive" preference off and shows a toast.
 */
package app.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.TreeMap;

import app.account2.SettingsManagerImpl;
import app.did.AreaOffer;
import app.did.DidNumber;
import app.did.DidOffer;
import app.did.DidView;
import app.more.menu.RoamingMenuItem;

public class RoamingCallback implements DidView {
    public final MoreFragment fragment;

    public RoamingCallback(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showLoading() {
        // The field is read on the calling thread; a null or hidden dialog posts a show task, and
        // a visible one is left alone so no second dialog is stacked.
        if (fragment.progressDialog == null ||
                !fragment.progressDialog.isShowing()) {
            fragment.uiHandler.post(new ShowProgressTask(fragment));
        }
    }

    @Override
    public void hideLoading() {
        // Always posted; DismissProgressTask does nothing when the dialog is already null.
        fragment.uiHandler.post(new DismissProgressTask(fragment));
    }

    @Override
    public void showNumbers(final ArrayList<DidNumber> numbers) {
        fragment.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // countryCheck turns false once any number's countryCode equals the configured
                // country code, and an empty list or such a match rejects the whole list below.
                boolean countryCheck = true;
                SettingsManagerImpl settings = SettingsManagerImpl.getInstance();
                DidNumber number;
                for (int i = 0, size = numbers.size(); i < size; i++) {
                    number = numbers.get(i);
                    if (number.countryCode.equals(settings.getCountryCode())) {
                        countryCheck = false;
                    }
                }
                // Rejection unchecks the switch, stores false and shows the toast, the same result
                // as when no ISO match is found further down.
                if (numbers.isEmpty() || !countryCheck) {
                    fragment.roamingSwitch.setChecked(false);
                    PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putBoolean("roamingFreeActive", false).apply();
                    Toast.makeText(fragment.getContext(), "You need to buy a XwebPhone from your country", Toast.LENGTH_LONG).show();
                    return;
                }

                // Picks the first number whose countryCode equals the configured country ISO,
                // ignoring case; -1 means none matched.
                int foundNumberPosition = -1;
                for (int i = 0, size = numbers.size(); i < size; i++) {
                    if (numbers.get(i).countryCode.toLowerCase().equals(settings.getCountryIso().toLowerCase())) {
                        foundNumberPosition = i;
                        break;
                    }
                }
                if (foundNumberPosition != -1) {
                    String phoneNumber = numbers.get(foundNumberPosition).phoneNumber;
                    String countryCode = SettingsManagerImpl.getInstance().getCountryCode();

                    // Normalize the number to international "+" form
                    if (phoneNumber.startsWith("00")) {
                        // "0044201" becomes "+44201", which the "011", "0" and country-code checks
                        // below then skip because it starts with "+".
                        String substring = phoneNumber.substring(2);
                        StringBuilder stringBuilder = new StringBuilder("+");
                        stringBuilder.append(substring);
                        phoneNumber = stringBuilder.toString();
                    }
                    // Checked before the single-0 rule so "011" is not read as a national prefix;
                    // "0114420" becomes "+4420".
                    if (phoneNumber.startsWith("011")) {
                        String substring = phoneNumber.substring(3);
                        StringBuilder stringBuilder = new StringBuilder("+");
                        stringBuilder.append(substring);
                        phoneNumber = stringBuilder.toString();
                    }
                    // A remaining leading 0 is replaced by "+" and countryCode, so with "44",
                    // "0201" becomes "+44201".
                    if (phoneNumber.startsWith("0")) {
                        String substring = phoneNumber.substring(1);
                        StringBuilder stringBuilder = new StringBuilder("+");
                        stringBuilder.append(countryCode);
                        stringBuilder.append(substring);
                        phoneNumber = stringBuilder.toString();
                    }
                    // A bare number that starts with the country code only gains the "+", so
                    // "44201" becomes "+44201"; numbers already starting with "+" never match
                    // here.
                    if (phoneNumber.startsWith(countryCode)) {
                        phoneNumber = "+" + phoneNumber;
                    }
                    // substring(1) drops the first character, which is the "+" whenever one of the
                    // rules above applied, and "00" takes its place, so "+44201" yields
                    // "*62*0044201*11#".
                    String forwardCode = "*62*"
                            + ("00" + phoneNumber.substring(1))
                            + "*11#";

                    // Uri.encode keeps "*" but turns "#" into "%23", so the code is not cut off as
                    // a URI fragment.
                    String encodedCall = Uri.encode(forwardCode);
                    String dialUri = "tel:" + encodedCall;
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(dialUri));
                    // On Samsung devices the Samsung contacts app is targeted if installed;
                    // elsewhere com.android.dialer is tried, then the telecom dialer. With none
                    // installed, the intent stays implicit and the system chooses the dialer.
                    if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                        String samsungPackage = "com.samsung.android.contacts";
                        if (RoamingMenuItem.isPackageInstalled(fragment.getActivity(), samsungPackage)) {
                            intent.setPackage(samsungPackage);
                        }
                    } else {
                        String defaultDialer = "com.android.dialer";
                        String generalDialer = "com.android.server.telecom.dialer";

                        if (RoamingMenuItem.isPackageInstalled(fragment.getActivity(), defaultDialer)) {
                            intent.setPackage(defaultDialer);
                        } else if (RoamingMenuItem.isPackageInstalled(fragment.getActivity(), generalDialer)) {
                            intent.setPackage(generalDialer);
                        }
                    }
                    // ACTION_DIAL only fills in the dialer, yet the switch and the stored flag are
                    // set to on as soon as it opens, before any call is placed.
                    fragment.startActivity(intent);
                    fragment.roamingSwitch.setChecked(true);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
                    prefs.edit().putBoolean("roamingFreeActive", true).apply();
                }
                else {
                    // No number matched the configured country ISO.
                    fragment.roamingSwitch.setChecked(false);
                    PreferenceManager.getDefaultSharedPreferences(fragment.getContext()).edit().putBoolean("roamingFreeActive", false).apply();
                    Toast.makeText(fragment.getContext(), "You need to buy a XwebPhone from your country", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * This and the remaining callbacks are empty, so an error leaves the switch in the checked
     * state the user's tap gave it.
     */
    @Override
    public void showAreas(ArrayList<AreaOffer> areas) {

    }

    @Override
    public void showOffers(TreeMap<String, DidOffer[]> offers) {

    }

    @Override
    public void onUnknownError() {

    }

    @Override
    public void onCommunicationError() {

    }

    @Override
    public void onInsufficientFunds() {

    }

    @Override
    public void onNumberBought(DidNumber number) {

    }

    @Override
    public void onNumberRemoved(String number) {

    }
}
