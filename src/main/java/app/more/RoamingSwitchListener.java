/*
 * Handles taps on the roaming switch in MoreFragment. A switch toggles before its click listener
 * runs, so an unchecked state means the user turned roaming off. In that case the listener opens
 * the dialer with the "##62#" code, keeps the switch off and stores false under
 * "roamingFreeActive". A checked state starts a DidOfferProvider lookup, and its RoamingCallback
 * decides the final state.
 */
package app.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.did.DidOfferProvider;
import app.more.menu.RoamingMenuItem;

public class RoamingSwitchListener implements View.OnClickListener {
    public final MoreFragment fragment;
    public final SharedPreferences preferences;

    public RoamingSwitchListener(MoreFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.roamingSwitch.isChecked()) {
            Intent intent;
            // Uri.encode turns each "#" into "%23" so the whole code stays in the tel: URI.
            String encodedHash = Uri.encode("##62#");
            String dialUri = "tel:" + encodedHash;
            intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse(dialUri));

            // Dialer choice matches RoamingCallback: the Samsung contacts app on Samsung devices,
            // otherwise com.android.dialer and then the telecom dialer, or else an implicit
            // intent.
            if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
                String samsungPackage = "com.samsung.android.contacts";
                if (RoamingMenuItem.isPackageInstalled(fragment.getActivity(), samsungPackage)) {
                    intent.setPackage(samsungPackage);
                }
            }
            else {
                String defaultDialer = "com.android.dialer";
                String generalDialer = "com.android.server.telecom.dialer";

                if (RoamingMenuItem.isPackageInstalled(fragment.getActivity(), defaultDialer)) {
                    intent.setPackage(defaultDialer);
                } else if (RoamingMenuItem.isPackageInstalled(fragment.getActivity(), generalDialer)) {
                    intent.setPackage(generalDialer);
                }
            }
            fragment.startActivity(intent);
            fragment.roamingSwitch.setChecked(false);
            preferences.edit().putBoolean("roamingFreeActive", false).apply();
        }
        else {
            // The provider is kept on the fragment as roamingTask; the switch stays checked until
            // RoamingCallback.showNumbers confirms it or resets it.
            fragment.roamingTask = new DidOfferProvider(fragment.getContext(),
                    new RoamingCallback(fragment));
            fragment.roamingTask.loadDids();
        }
    }
}
