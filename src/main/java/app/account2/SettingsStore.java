/*
 * Holds the app's settings as a map from key to Setting, where each Setting keeps its current
 * value and its default as strings plus a type code. Type 1 is string, 2 is boolean and 3 is int,
 * as the switches in loadSettings and writeSettings show. The constructor registers every key with
 * its default and then loads stored values from the default SharedPreferences. Callers change
 * values in memory through setString, setBoolean or a Setting's setters, then call saveSettings to
 * write all persisted entries back in one apply. Entries created with persisted set to false are
 * skipped by both load and write, so they keep their defaults in each new store.
 */
package app.account2;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.util3.AppConfig;

import app.device.CommonUtils;
import unique.packagename.settings.preference.AutoDownloadPreference;

/**
 * Registry of typed settings; only keys registered in the constructor exist, and lookups of other
 * keys return null from the map.
 */
public class SettingsStore {
    public static final Boolean defaultFirstAvatarCheck = Boolean.TRUE;
    /**
     * Default for the transport entry, computed once from the "TLS" code.
     */
    public static final String defaultTransport = CommonUtils.getTransportCode("TLS");
    public static final AutoDownloadPreference.Type defaultImagesType = AutoDownloadPreference.Type.AUTODOWNLOAD_NEVER;
    /**
     * The audio, video and document defaults are chained to the images default, so all four are
     * AUTODOWNLOAD_NEVER.
     */
    public static final AutoDownloadPreference.Type defaultAudioType = defaultImagesType;
    public static final AutoDownloadPreference.Type defaultVideosType = defaultAudioType;
    public static final AutoDownloadPreference.Type defaultDocumentsType = defaultVideosType;
    /**
     * Each map key equals the key field of its Setting. HashMap iteration order is unspecified,
     * which is harmless because each entry loads and saves on its own.
     */
    public Map<String, Setting> settings = new HashMap();
    public Context context = null;

    /**
     * Every entry must be put before loadSettings at the end runs, because loading visits only
     * entries already in the map; a key never registered here is neither read nor written.
     */
    public SettingsStore(Context ctx, String settingsPageName) {
        this.context = ctx;
        // The three-argument form is persisted; the default "" is also the starting value.
        this.settings.put("settings_key_user_name", new Setting("settings_key_user_name", 1, ""));
        this.settings.put("settings_key_password", new Setting("settings_key_password", 1, ""));
        this.settings.put("settings_key_msisdn", new Setting("settings_key_msisdn", 1, ""));
        // The trailing false keeps this entry out of load and write, so it restarts at "" in each
        // new store.
        this.settings.put("settings_key_sip_instance", new Setting("settings_key_sip_instance", 1, "", false));
        // Int entry (type 3) that is not persisted and starts at 0.
        this.settings.put("settings_key_reg_id", new Setting("settings_key_reg_id", 3, 0, false));
        this.settings.put("settings_key_country_code", new Setting("settings_key_country_code", 1, ""));
        this.settings.put("settings_key_country_iso", new Setting("settings_key_country_iso", 1, ""));
        this.settings.put("settings_key_display_name", new Setting("settings_key_display_name", 1, ""));
        this.settings.put("settings_key_sip_server", new Setting("settings_key_sip_server", 1, ""));
        this.settings.put("settings_disable_auto_server", new Setting("settings_disable_auto_server", 2, false));
        this.settings.put("settings_force_custom_server", new Setting("settings_force_custom_server", 2, false));
        // Type 1 with an int default: the value is kept and stored as the string "5060", and
        // getInt parses it back to 5060.
        this.settings.put("settings_key_sip_port", new Setting("settings_key_sip_port", 1, 5060));
        this.settings.put("settings_key_save_calllogs_to_file", new Setting("settings_key_save_calllogs_to_file", 2, false));
        this.settings.put("settings_key_sip_tunnel_port", new Setting("settings_key_sip_tunnel_port", 1, 1305));
        this.settings.put("settings_key_sip_tunnel_remote_port", new Setting("settings_key_sip_tunnel_remote_port", 1, 6060));
        this.settings.put("settings_key_sip_tunnel_local_id", new Setting("settings_key_sip_tunnel_local_id", 1, "tunnel.example"));
        this.settings.put("settings_key_sip_tunnel_remote_ip", new Setting("settings_key_sip_tunnel_remote_ip", 1, "tunnel.example"));
        // String default used until a stored region replaces it.
        this.settings.put("region_iso", new Setting("region_iso", 1, "GB"));
        this.settings.put("web_server_url", new Setting("web_server_url", 1, "https://web.example/emcd"));
        this.settings.put("shop_server_url", new Setting("shop_server_url", 1, "https://service.example/osand/wsOnlineShop.asmx"));
        this.settings.put("billing_server_url", new Setting("billing_server_url", 1, "https://billing.example/osand/android.finalize"));
        this.settings.put("provisioning_server_url", new Setting("provisioning_server_url", 1, ""));
        this.settings.put("settings_key_tunnel_ids", new Setting("settings_key_tunnel_ids", 1, ""));
        this.settings.put("settings_key_tunnel_use_next", new Setting("settings_key_tunnel_use_next", 2, false));
        this.settings.put("settings_key_tunnel_current", new Setting("settings_key_tunnel_current", 3, 0));
        this.settings.put("settings_key_complex_connection_info", new Setting("settings_key_complex_connection_info", 1, ""));
        this.settings.put("settings_key_vsl_last_successfull_con", new Setting("settings_key_vsl_last_successfull_con", 1, ""));
        // Another string entry with a numeric default, "2"; the type code decides the storage
        // form, not the Java type of the default.
        this.settings.put("settings_key_sip_presence_publish_method", new Setting("settings_key_sip_presence_publish_method", 1, 2));
        this.settings.put("settings_key_auth_user_name", new Setting("settings_key_auth_user_name", 1, ""));
        this.settings.put("settings_key_outbound_proxy", new Setting("settings_key_outbound_proxy", 1, ""));
        this.settings.put("settings_key_stun_mode", new Setting("settings_key_stun_mode", 1, 1));
        this.settings.put("settings_key_stun_server", new Setting("settings_key_stun_server", 1, ""));
        this.settings.put("settings_key_enabled_ice", new Setting("settings_key_enabled_ice", 2, true));
        this.settings.put("settings_key_enabled_turn", new Setting("settings_key_enabled_turn", 2, true));
        this.settings.put("settings_key_turn_server", new Setting("settings_key_turn_server", 1, ""));
        this.settings.put("settings_key_turn_realm", new Setting("settings_key_turn_realm", 1, "VoipTurn"));
        this.settings.put("settings_key_turn_username", new Setting("settings_key_turn_username", 1, "test"));
        this.settings.put("settings_key_turn_password", new Setting("settings_key_turn_password", 1, "1234"));
        this.settings.put("settings_key_allow_contact_rewrite", new Setting("settings_key_allow_contact_rewrite", 2, false));
        this.settings.put("settings_key_default_call", new Setting("settings_key_default_call", 1, 0));
        this.settings.put("settings_key_video_front_camera", new Setting("settings_key_video_front_camera", 2, true));
        this.settings.put("settings_key_video_tablet_fix", new Setting("settings_key_video_tablet_fix", 2, false));
        this.settings.put("settings_key_video_preview_horizontal_flip_fix", new Setting("settings_key_video_preview_horizontal_flip_fix", 2, false));
        this.settings.put("settings_key_audio_bitrate_enabled", new Setting("settings_key_audio_bitrate_enabled", 2, false));
        this.settings.put("settings_key_audio_bitrate", new Setting("settings_key_audio_bitrate", 1, 32));
        this.settings.put("settings_key_video_bitrate_enabled", new Setting("settings_key_video_bitrate_enabled", 2, false));
        this.settings.put("settings_key_video_bitrate", new Setting("settings_key_video_bitrate", 1, 512));
        // Resolution and frame rate are string entries whose default is the text "0".
        this.settings.put("settings_key_video_resolution", new Setting("settings_key_video_resolution", 1, "0"));
        this.settings.put("settings_key_video_frame_rate", new Setting("settings_key_video_frame_rate", 1, "0"));
        this.settings.put("settings_low_data_usage_enabled", new Setting("settings_low_data_usage_enabled", 2, false));
        // A null result stays null after loadSettings, because getString returns the given default
        // for a missing key.
        Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_RINGTONE);
        this.settings.put("settings_key_ringtone", new Setting("settings_key_ringtone", 1, defaultRingtoneUri == null ? null : defaultRingtoneUri.toString()));
        // The notification tone is used for the SMS tone.
        Uri defaultNotificationUri = RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_NOTIFICATION);
        this.settings.put("settings_sms_key_ringtone", new Setting("settings_sms_key_ringtone", 1, defaultNotificationUri == null ? null : defaultNotificationUri.toString()));
        this.settings.put("settings_key_keytones", new Setting("settings_key_keytones", 2, true));
        this.settings.put("settings_key_vibration", new Setting("settings_key_vibration", 2, true));
        this.settings.put("settings_key_bluetooth", new Setting("settings_key_bluetooth", 2, false));
        this.settings.put("settings_key_ec", new Setting("settings_key_ec", 2, true));
        this.settings.put("settings_key_voice", new Setting("settings_key_voice", 1, ""));
        this.settings.put("settings_voicemail_enabled", new Setting("settings_voicemail_enabled", 2, true));
        // Uses the transport code computed once in the static field above.
        this.settings.put("settings_key_transport", new Setting("settings_key_transport", 1, defaultTransport));
        this.settings.put("settings_key_call_security_mode", new Setting("settings_key_call_security_mode", 1, "0"));
        this.settings.put("settings_key_message_type", new Setting("settings_key_message_type", 1, 0));
        this.settings.put("settings_key_native_call_mode", new Setting("settings_key_native_call_mode", 1, 0));
        this.settings.put("settings_key_service_auto_start", new Setting("settings_key_service_auto_start", 2, true));
        this.settings.put("settings_key_G729", new Setting("settings_key_G729", 2, true));
        this.settings.put("settings_key_G722_16000", new Setting("settings_key_G722_16000", 2, true));
        this.settings.put("settings_key_PCMU_8000", new Setting("settings_key_PCMU_8000", 2, true));
        this.settings.put("settings_key_PCMA_8000", new Setting("settings_key_PCMA_8000", 2, true));
        this.settings.put("settings_key_SILK_8000", new Setting("settings_key_SILK_8000", 2, true));
        this.settings.put("settings_key_SILK_12000", new Setting("settings_key_SILK_12000", 2, false));
        this.settings.put("settings_key_SILK_16000", new Setting("settings_key_SILK_16000", 2, false));
        this.settings.put("settings_key_SILK_24000", new Setting("settings_key_SILK_24000", 2, false));
        this.settings.put("settings_key_GSM_8000", new Setting("settings_key_GSM_8000", 2, true));
        this.settings.put("settings_key_AMR_8000_1", new Setting("settings_key_AMR_8000_1", 2, true));
        this.settings.put("settings_key_AMR_WB_16000_1", new Setting("settings_key_AMR_WB_16000_1", 2, false));
        this.settings.put("settings_key_speex_16000", new Setting("settings_key_speex_16000", 2, false));
        this.settings.put("settings_key_speex_8000", new Setting("settings_key_speex_8000", 2, true));
        this.settings.put("settings_key_iLBC_8000", new Setting("settings_key_iLBC_8000", 2, false));
        this.settings.put("settings_key_H264_116", new Setting("settings_key_H264_116", 2, true));
        this.settings.put("settings_key_H264_117", new Setting("settings_key_H264_117", 2, false));
        this.settings.put("settings_key_H263_1998_115", new Setting("settings_key_H263_1998_115", 2, false));
        this.settings.put("settings_key_H263_34", new Setting("settings_key_H263_34", 2, false));
        this.settings.put("settings_key_activation_code", new Setting("settings_key_activation_code", 1, ""));
        this.settings.put("settings_key_sms_activation_code", new Setting("settings_key_sms_activation_code", 1, ""));
        this.settings.put("settings_key_sms_activation_code_is_read", new Setting("settings_key_sms_activation_code_is_read", 2, true));
        this.settings.put("settings_key_operator_code", new Setting("settings_key_operator_code", 1, ""));
        // The timestamp is a string entry starting at "0", not an int entry.
        this.settings.put("settings_key_activation_timestamp", new Setting("settings_key_activation_timestamp", 1, "0"));
        this.settings.put("settings_key_activation_prefix_url", new Setting("settings_key_activation_prefix_url", 1, ""));
        this.settings.put("settings_key_activation_prefix_url_backup", new Setting("settings_key_activation_prefix_url_backup", 1, ""));
        this.settings.put("settings_key_dtmf_mode", new Setting("settings_key_dtmf_mode", 1, 0));
        this.settings.put("settings_key_native_calllog", new Setting("settings_key_native_calllog", 2, false));
        // Not persisted, so wasRegistered in SettingsManagerImpl reports false in each new store
        // until the value is set in memory.
        this.settings.put("settings_key_was_registered", new Setting("settings_key_was_registered", 2, false, false));
        this.settings.put("settings_key_first_payment", new Setting("settings_key_first_payment", 2, true));
        // The default value is the key text itself.
        this.settings.put("settings_key_last_activated_username", new Setting("settings_key_last_activated_username", 1, "settings_key_last_activated_username"));
        this.settings.put("settings_key_advertisement_url", new Setting("settings_key_advertisement_url", 1, ""));
        // The default is null: loading a missing key keeps null, and writing null through
        // putString removes the key from shared preferences.
        this.settings.put("settings_key_balance_url", new Setting("settings_key_balance_url", 1, null));
        this.settings.put("settings_key_log_sender_email", new Setting("settings_key_log_sender_email", 1, "", false));
        // The default comes from the shared Boolean constant, unboxed.
        this.settings.put("first_avatar_check", new Setting("first_avatar_check", 2, defaultFirstAvatarCheck.booleanValue()));
        this.settings.put("own_msisdn_prefix", new Setting("own_msisdn_prefix", 1, ""));
        this.settings.put("settings_key_callthru_enabled", new Setting("settings_key_callthru_enabled", 2, false));
        this.settings.put("settings_key_callthru_number", new Setting("settings_key_callthru_number", 1, ""));
        this.settings.put("settings_key_last_number_from_dialpad", new Setting("settings_key_last_number_from_dialpad", 1, ""));
        this.settings.put("settings_key_auto_answer_audio", new Setting("settings_key_auto_answer_audio", 2, false));
        this.settings.put("settings_key_auto_answer_video", new Setting("settings_key_auto_answer_video", 2, false));
        this.settings.put("settings_key_status_bar_custom_text", new Setting("settings_key_status_bar_custom_text", 1, ""));
        this.settings.put("settings_voicemail_attachment_email", new Setting("settings_voicemail_attachment_email", 1, ""));
        this.settings.put("settings_key_facebook_token", new Setting("settings_key_facebook_token", 1, "", false));
        // Int entry starting at 0 that is kept out of load and write.
        this.settings.put("settings_key_facebook_expires", new Setting("settings_key_facebook_expires", 3, 0, false));
        this.settings.put("settings_key_was_sms_send", new Setting("settings_key_was_sms_send", 2, false, false));
        this.settings.put("settings_key_push_notifications", new Setting("settings_key_push_notifications", 2, true));
        this.settings.put("settings_key_pop_up_notifications", new Setting("settings_key_pop_up_notifications", 2, false));
        this.settings.put("settings_key_push_reg_id", new Setting("settings_key_push_reg_id", 1, ""));
        this.settings.put("last_contacts_verify", new Setting("last_contacts_verify", 1, ""));
        this.settings.put("settings_key_activation_code_md5", new Setting("settings_key_activation_code_md5", 1, ""));
        // Int default -1, which parses without trouble in loadSettings.
        this.settings.put("settings_key_activation_code_mode", new Setting("settings_key_activation_code_mode", 3, -1));
        this.settings.put("settings_key_registration_username", new Setting("settings_key_registration_username", 1, ""));
        this.settings.put("settings_use_vippie_ringtone", new Setting("settings_use_vippie_ringtone", 2, true));
        this.settings.put("settings_use_vippie_sms_ring", new Setting("settings_use_vippie_sms_ring", 2, true));
        this.settings.put("settings_voicemail_attachment_email_checked", new Setting("settings_voicemail_attachment_email_checked", 2, false));
        this.settings.put("was_intro", new Setting("was_intro", 2, false));
        // These launch entries are not persisted and restart at 0 and "0" in each store.
        this.settings.put("launch_counter", new Setting("launch_counter", 3, 0, false));
        this.settings.put("key_first_launch_date", new Setting("key_first_launch_date", 1, "0", false));
        // Stores the ordinal of AppConfig.photoType; SettingsManagerImpl.getTypePhoto maps the
        // ordinal back to the enum.
        this.settings.put("type_photo", new Setting("type_photo", 3, AppConfig.photoType.ordinal()));
        this.settings.put("feedback_request_shown", new Setting("feedback_request_shown", 2, false, false));
        // Not persisted, so a new store always starts with version 1, the value
        // upgradeSettingsVersion reads.
        this.settings.put("settings_key_version_code", new Setting("settings_key_version_code", 3, 1, false));
        this.settings.put("activated", new Setting("activated", 2, false, false));
        this.settings.put("settings_key_turn_from_api_disabled", new Setting("settings_key_turn_from_api_disabled", 2, false));
        this.settings.put("settings_key_forced_turn", new Setting("settings_key_forced_turn", 2, false));
        this.settings.put("currency_symbol", new Setting("currency_symbol", 1, ""));
        this.settings.put("currency_code", new Setting("currency_code", 1, ""));
        this.settings.put("settings_key_show_registration_icon", new Setting("settings_key_show_registration_icon", 2, false));
        this.settings.put("currency_on_left", new Setting("currency_on_left", 2, true));
        // Int entry with default 2.
        this.settings.put("currency_fraction_digits", new Setting("currency_fraction_digits", 3, 2));
        this.settings.put("has_referred", new Setting("has_referred", 2, false));
        this.settings.put("custom_notifications_conversation_tones", new Setting("custom_notifications_conversation_tones", 2, true));
        this.settings.put("settings_key_callback", new Setting("settings_key_callback", 2, true));
        // The privacy entries hold plain text codes, each defaulting to "TYPE_EVERYONE".
        this.settings.put("settings_key_call_privacy_last_seen", new Setting("settings_key_call_privacy_last_seen", 1, "TYPE_EVERYONE"));
        this.settings.put("settings_key_call_privacy_profile_photo", new Setting("settings_key_call_privacy_profile_photo", 1, "TYPE_EVERYONE"));
        this.settings.put("settings_key_call_privacy_status", new Setting("settings_key_call_privacy_status", 1, "TYPE_EVERYONE"));
        this.settings.put("settings_read_receipts_enabled", new Setting("settings_read_receipts_enabled", 2, true));
        this.settings.put("settings_key_save_media", new Setting("settings_key_save_media", 2, true));
        // Kept as the decimal string of the enum ordinal in a type 1 entry, not as an int entry.
        this.settings.put("settings_key_data_images", new Setting("settings_key_data_images", 1, Integer.toString(defaultImagesType.ordinal())));
        this.settings.put("settings_key_data_audio", new Setting("settings_key_data_audio", 1, Integer.toString(defaultAudioType.ordinal())));
        this.settings.put("settings_key_data_videos", new Setting("settings_key_data_videos", 1, Integer.toString(defaultVideosType.ordinal())));
        this.settings.put("settings_key_data_documents", new Setting("settings_key_data_documents", 1, Integer.toString(defaultDocumentsType.ordinal())));
        this.settings.put("settings_key_contacts_sync_enable", new Setting("settings_key_contacts_sync_enable", 2, false));
        // Matches the fallback that getResellerDialerName returns for a missing entry.
        this.settings.put("reseller_dialer_name", new Setting("reseller_dialer_name", 1, "vippie"));
        // Loading runs last, so stored values override the defaults set above.
        loadSettings(PreferenceManager.getDefaultSharedPreferences(ctx));
    }

    /**
     * Writes through the same default shared preferences that the constructor loaded from.
     */
    public void saveSettings() {
        writeSettings(PreferenceManager.getDefaultSharedPreferences(this.context));
    }

    /**
     * Replaces each persisted entry's value with the stored one, using the entry's default when
     * the key is absent. If shared preferences hold a value of another type under the key, the
     * typed getter throws ClassCastException.
     */
    public void loadSettings(SharedPreferences p) {
        for (Setting setting : this.settings.values()) {
            if (setting.persisted) {
                switch (setting.type) {
                    case 1:
                        // A missing key leaves the default, which may be null for the ringtone or
                        // balance URL entries.
                        setting.value = p.getString(setting.key, setting.defaultValue);
                        break;
                    case 2:
                        // The string default is parsed back to a boolean so getBoolean can take it
                        // as the fallback.
                        setting.setBoolean(p.getBoolean(setting.key, Boolean.parseBoolean(setting.defaultValue)));
                        break;
                    case 3:
                        // Every type 3 entry registered in the constructor has an int default, so
                        // this parse succeeds for them.
                        setting.setInt(p.getInt(setting.key, Integer.parseInt(setting.defaultValue)));
                        break;
                }
            }
        }
    }

    /**
     * Collects all persisted entries into one editor and commits once, so a save is a single batch
     * rather than one write per key.
     */
    public void writeSettings(SharedPreferences p) {
        Collection<Setting> settings = this.settings.values();
        SharedPreferences.Editor ed = p.edit();
        for (Setting setting : settings) {
            if (setting.persisted) {
                switch (setting.type) {
                    case 1:
                        // A null value removes the key, so the next load falls back to the
                        // default.
                        ed.putString(setting.key, setting.value);
                        break;
                    case 2:
                        // The string value is parsed with getBoolean before storing, so any text
                        // other than "true" (ignoring case) is saved as false.
                        ed.putBoolean(setting.key, setting.getBoolean());
                        break;
                    case 3:
                        // getInt throws NumberFormatException if this entry's value is not a
                        // decimal number, which aborts the save before apply.
                        ed.putInt(setting.key, setting.getInt());
                        break;
                }
            }
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        ed.apply();
    }

    /**
     * Changes a string entry in memory only. An unknown key or an entry of another type is left
     * untouched and gives false; for example, a string for "settings_key_vibration" is refused
     * because that entry is type 2. Call saveSettings to persist the change.
     */
    public boolean setString(String key, String value) {
        Setting setting = this.settings.get(key);
        if (setting == null || setting.type != 1) {
            return false;
        }
        setting.value = value;
        return true;
    }

    /**
     * Same rules for boolean entries: the value changes only for a known type 2 key, and true
     * tells the caller that a save is worthwhile.
     */
    public boolean setBoolean(String key, boolean value) {
        Setting setting = this.settings.get(key);
        if (setting == null || setting.type != 2) {
            return false;
        }
        setting.setBoolean(value);
        return true;
    }

    /**
     * One setting entry. Its value is always held as a string, whatever the type code, and the
     * typed accessors parse or format it.
     */
    public static class Setting {
        /**
         * Default kept as a string; loadSettings parses it by type when a stored value is missing.
         */
        public String defaultValue;
        public String key;
        /**
         * When false, loadSettings and writeSettings skip the entry.
         */
        public boolean persisted;
        /**
         * 1 for string, 2 for boolean, 3 for int; other codes are ignored by load and write.
         */
        public int type;
        /**
         * The current value. It starts equal to defaultValue and is replaced by loadSettings or
         * the setters.
         */
        public String value;

        /**
         * The field assignments at the top are overwritten by the ones that follow. The result is
         * a persisted entry whose value starts as the default.
         */
        public Setting(String key, int type, String defaultValue) {
            this.persisted = true;
            this.key = null;
            this.value = null;
            this.defaultValue = null;
            this.type = 0;
            this.key = key;
            this.type = type;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
            this.persisted = true;
        }

        /**
         * Like the constructor above, but the caller chooses whether the entry is persisted.
         */
        public Setting(String key, int type, String defaultValue, boolean persisted) {
            this.persisted = true;
            this.key = null;
            this.value = null;
            this.defaultValue = null;
            this.type = 0;
            this.key = key;
            this.type = type;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
            this.persisted = persisted;
        }

        /**
         * The boolean default is stored as "true" or "false" and the entry is persisted.
         */
        public Setting(String key, int type, boolean defaultValue) {
            this.persisted = true;
            this.key = null;
            this.value = null;
            this.defaultValue = null;
            this.type = 0;
            String defaultStringValue = String.valueOf(defaultValue);
            this.key = key;
            this.type = type;
            this.defaultValue = defaultStringValue;
            this.value = defaultStringValue;
            this.persisted = true;
        }

        /**
         * The boolean default is stored as text, and the caller chooses persistence.
         */
        public Setting(String key, int type, boolean defaultValue, boolean persisted) {
            this.persisted = true;
            this.key = null;
            this.value = null;
            this.defaultValue = null;
            this.type = 0;
            String defaultStringValue = String.valueOf(defaultValue);
            this.key = key;
            this.type = type;
            this.defaultValue = defaultStringValue;
            this.value = defaultStringValue;
            this.persisted = persisted;
        }

        /**
         * The int default is stored as decimal text, for example 5060 becomes "5060", and the
         * entry is persisted.
         */
        public Setting(String key, int type, int defaultValue) {
            this.persisted = true;
            this.key = null;
            this.value = null;
            this.defaultValue = null;
            this.type = 0;
            String defaultStringValue = String.valueOf(defaultValue);
            this.key = key;
            this.type = type;
            this.defaultValue = defaultStringValue;
            this.value = defaultStringValue;
            this.persisted = true;
        }

        /**
         * Int default as decimal text, with persistence chosen by the caller.
         */
        public Setting(String key, int type, int defaultValue, boolean persisted) {
            this.persisted = true;
            this.key = null;
            this.value = null;
            this.defaultValue = null;
            this.type = 0;
            String defaultStringValue = String.valueOf(defaultValue);
            this.key = key;
            this.type = type;
            this.defaultValue = defaultStringValue;
            this.value = defaultStringValue;
            this.persisted = persisted;
        }

        /**
         * True only for "true" in any letter case; null, "1" or "yes" all give false, and it never
         * throws.
         */
        public boolean getBoolean() {
            return Boolean.parseBoolean(this.value);
        }

        /**
         * Throws NumberFormatException for null or non-numeric text, which is why several callers
         * wrap it in try; "5060" gives 5060.
         */
        public int getInt() {
            return Integer.parseInt(this.value);
        }

        /**
         * Stores the decimal text, so 2 becomes "2".
         */
        public void setInt(int value) {
            this.value = String.valueOf(value);
        }

        /**
         * Stores "true" or "false", which getBoolean reads back unchanged.
         */
        public void setBoolean(boolean value) {
            this.value = String.valueOf(value);
        }
    }
}
