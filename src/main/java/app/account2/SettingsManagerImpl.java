/*
 * Gives one process-wide access point to account and call settings, backed by a SettingsStore that
 * holds typed entries in memory. getInstance builds the instance from the application context and
 * then runs upgradeSettingsVersion once on it. The getters read entries from the store's map, and
 * most of them turn a missing entry into a fixed fallback. The contacts-sync methods write to the
 * store and call saveSettings so the change reaches shared preferences.
 */
package app.account2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import java.util.Iterator;
import java.util.Map;

import app.logging.AppLogger;
import app.util.StringHelpers;
import app.util3.AppConfig;

import unique.packagename.VippieApplication;
import unique.packagename.util.imageloader.AppImageLoader;

/**
 * Read-side implementation of SettingsMarker; each getter maps one store key to a typed result or
 * a fallback.
 */
public class SettingsManagerImpl implements SettingsMarker {
    /**
     * Lazily created singleton, guarded by the class lock in getInstance.
     */
    public static SettingsManagerImpl instance = null;
    public Context context = null;
    public SettingsStore settingsStore = null;

    /**
     * Creation and the version upgrade happen under the same lock, so concurrent first callers get
     * one instance that has already been upgraded.
     */
    public static SettingsManagerImpl getInstance() {
        synchronized (SettingsManagerImpl.class) {
            if (instance == null) {
                instance = new SettingsManagerImpl(VippieApplication.appContext);
                instance.upgradeSettingsVersion();
            }
            return instance;
        }
    }

    public SettingsManagerImpl(Context ctx) {
        String currentPage;
        this.context = null;
        this.settingsStore = null;
        this.context = ctx;
        // Builds a name such as "settings_default" or, for a profiles entry work=true,
        // "settings_work".
        StringBuilder append = StringHelpers.newStringBuilder("settings_");
        SharedPreferences p = ctx.getSharedPreferences("profiles", Context.MODE_PRIVATE);
        Map<String, ?> all = p.getAll();
        // the first profile flagged as active names the page, otherwise "default"
        if (all.isEmpty()) {
            currentPage = "default";
        } else {
            Iterator<String> it = all.keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    currentPage = "default";
                    break;
                }
                String key = it.next();
                if (p.getBoolean(key, false)) {
                    currentPage = key;
                    break;
                }
            }
        }
        // The store is built only after the page name is chosen; its constructor registers every
        // key and loads them at once.
        this.settingsStore = new SettingsStore(this.context, append.append(currentPage).toString());
    }

    /**
     * Brings stored settings up to version 2: any lower version clears the push registration id
     * and records version 2. Both changes stay in the in-memory map until some later saveSettings
     * call.
     */
    public final void upgradeSettingsVersion() {
        int versionToUpgrade = 0;
        try {
            // A missing entry or a non-numeric value ends up in the catch, leaving 0, so the
            // upgrade path runs.
            versionToUpgrade = this.settingsStore.settings.get("settings_key_version_code").getInt();
        } catch (Exception ignored) {
        }
        if (versionToUpgrade < 2) {
            AppLogger.log.info(String.format("SettingsManagerImpl settings version update from %d to %d ", Integer.valueOf(versionToUpgrade), Integer.valueOf(2)));
            if (versionToUpgrade <= 1) {
                AppLogger.log.info("SettingsManagerImpl settings version update 1->2: clearing push registration id");
                // With version 1, for example, the push id becomes "" and the version is then set
                // to 2.
                this.settingsStore.settings.get("settings_key_push_reg_id").value = "";
            }
            try {
                this.settingsStore.settings.get("settings_key_version_code").setInt(2);
            } catch (Exception ex) {
                AppLogger.log.error("Error on setting Settings Version", ex);
            }
        }
    }

    /**
     * The try turns a missing map entry (a NullPointerException) into "". The same pattern is used
     * by the other string getters below.
     */
    @Override // app.account2.SettingsMarker
    public String getCountryCode() {
        try {
            return this.settingsStore.settings.get("settings_key_country_code").value;
        } catch (Exception ex) {
            return "";
        }
    }

    @Override // app.account2.SettingsMarker
    public String getCountryIso() {
        try {
            return this.settingsStore.settings.get("settings_key_country_iso").value;
        } catch (Exception ex) {
            return "";
        }
    }

    @Override // app.account2.SettingsMarker
    public String getDisplayName() {
        try {
            return this.settingsStore.settings.get("settings_key_display_name").value;
        } catch (Exception ex) {
            return "";
        }
    }

    @Override // app.account2.SettingsMarker
    public String getPassword() {
        try {
            return this.settingsStore.settings.get("settings_key_password").value;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Uses an explicit null check instead of a try, with the same "" fallback for a missing entry.
     */
    @Override // app.account2.SettingsMarker
    public String getRegistrationUsername() {
        SettingsStore.Setting setting = this.settingsStore.settings.get("settings_key_registration_username");
        return setting != null ? setting.value : "";
    }

    /**
     * Falls back to "vippie", which matches the default registered in SettingsStore.
     */
    @Override // app.account2.SettingsMarker
    public String getResellerDialerName() {
        SettingsStore.Setting setting = this.settingsStore.settings.get("reseller_dialer_name");
        return setting != null ? setting.value : "vippie";
    }

    @Override // app.account2.SettingsMarker
    public String getSipServer() {
        try {
            return this.settingsStore.settings.get("settings_key_sip_server").value;
        } catch (Exception ex) {
            return "";
        }
    }

    @Override // app.account2.SettingsMarker
    public String getTurnServer() {
        try {
            return this.settingsStore.settings.get("settings_key_turn_server").value;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Turns the stored ordinal back into a TypePhoto. Stored values of 5 or more, or below 0, give
     * AppConfig.photoType instead; for example, 7 returns the configured default.
     */
    @Override // app.account2.SettingsMarker
    public AppImageLoader.TypePhoto getTypePhoto() {
        int ordinal = this.settingsStore.settings.get("type_photo").getInt();
        AppImageLoader.TypePhoto[] typePhotoValues = AppImageLoader.TypePhoto.values();
        if (5 <= ordinal || ordinal < 0) {
            return AppConfig.photoType;
        }
        return typePhotoValues[ordinal];
    }

    @Override // app.account2.SettingsMarker
    public String getUserName() {
        try {
            return this.settingsStore.settings.get("settings_key_user_name").value;
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Returns false when the entry is missing; otherwise it returns the parsed boolean.
     */
    @Override // app.account2.SettingsMarker
    public boolean wasRegistered() {
        SettingsStore.Setting setting = this.settingsStore.settings.get("settings_key_was_registered");
        if (setting != null) {
            return setting.getBoolean();
        }
        return false;
    }

    /**
     * Boolean.parseBoolean does not throw, so the catch runs only when the key has no entry, and
     * vibration then counts as on.
     */
    @Override // app.account2.SettingsMarker
    public boolean isVibrationEnabled() {
        try {
            return this.settingsStore.settings.get("settings_key_vibration").getBoolean();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The checks compare against 0, which is PackageManager.PERMISSION_GRANTED. When both contact
     * permissions are granted, sync is forced on, saved, and true is returned.
     */
    @Override // app.account2.SettingsMarker
    public boolean checkContactsSyncPermission() {
        if (ContextCompat.checkSelfPermission(this.context, "android.permission.WRITE_CONTACTS") == 0 && ContextCompat.checkSelfPermission(this.context, "android.permission.READ_CONTACTS") == 0) {
            this.settingsStore.setBoolean("settings_key_contacts_sync_enable", true);
            this.settingsStore.saveSettings();
            return true;
        } else if (this.settingsStore.settings.get("settings_key_contacts_sync_enable").getBoolean()) {
            this.settingsStore.setBoolean("settings_key_contacts_sync_enable", false);
            this.settingsStore.saveSettings();
            return false;
        } else {
            return true;
        }
    }

    @Override // app.account2.SettingsMarker
    public boolean isKeytonesEnabled() {
        try {
            return this.settingsStore.settings.get("settings_key_keytones").getBoolean();
        } catch (Exception e) {
            return true;
        }
    }

    @Override // app.account2.SettingsMarker
    public boolean isVideoPreviewFlipFixEnabled() {
        try {
            return this.settingsStore.settings.get("settings_key_video_preview_horizontal_flip_fix").getBoolean();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True only if the user setting is on and AppConfig.sdkVersion is at least 8.
     */
    @Override // app.account2.SettingsMarker
    public Boolean isPushNotificationsEnabled() {
        // A missing entry gives false before the SDK check is reached.
        SettingsStore.Setting setting = this.settingsStore.settings.get("settings_key_push_notifications");
        if (setting != null) {
            return setting.getBoolean() && AppConfig.sdkVersion >= 8;
        }
        return false;
    }

    @Override // app.account2.SettingsMarker
    public boolean isReadReceiptsEnabled() {
        try {
            return this.settingsStore.settings.get("settings_read_receipts_enabled").getBoolean();
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * There is no fallback here: a null value parses as false, and a missing key throws.
     */
    @Override // app.account2.SettingsMarker
    public boolean isForcedTurn() {
        return this.settingsStore.settings.get("settings_key_forced_turn").getBoolean();
    }

    /**
     * Saves only when setBoolean accepted the key as a boolean entry, so an unknown key writes
     * nothing.
     */
    @Override // app.account2.SettingsMarker
    public void setContactsSyncEnabled(boolean enable) {
        if (this.settingsStore.setBoolean("settings_key_contacts_sync_enable", enable)) {
            this.settingsStore.saveSettings();
        }
    }
}
