/*
 * Saves the region chosen in ChooseLocationActivity's spinner and points the app at a fixed
 * provisioning web server, then opens ChooseLocationActivity again. The region adapter parses the
 * ISO from the selected entry, and it is stored upper-cased.
 */
package app.dialog;

import android.content.Intent;
import android.view.View;

import unique.packagename.VippieApplication;
import unique.packagename.registration.ChooseLocationActivity;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;

public class ChooseLocationClickListener implements View.OnClickListener {
    public final ChooseLocationActivity activity;

    public ChooseLocationClickListener(ChooseLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String regionIso = activity.regionAdapter
                .parseIso((String) activity.regionSpinner.getSelectedItem());
        SettingsStore settingsStore = SettingsManagerImpl.getInstance().settingsStore;
        settingsStore.setString("region_iso", regionIso.toUpperCase());
        settingsStore.setString("web_server_url", "https://provisioning.dialer.example/emcd");
        // The provisioning URL is blanked. The in-memory base URL is set to the same fixed address
        // as the saved web server URL, so the running app state matches the settings.
        settingsStore.setString("provisioning_server_url", "");
        settingsStore.saveSettings();
        VippieApplication.getAppState().baseUrl = "https://provisioning.dialer.example/emcd";
        activity.startActivity(new Intent(activity, ChooseLocationActivity.class));
    }
}
