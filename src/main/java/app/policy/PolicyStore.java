/*
 * Maps notification policies to and from the policies table of DatabaseHelper's shared database.
 * getPolicy builds an escaped selection from identifier and type, queries the table, and lets
 * readPolicy fill a new Policy when a row exists; otherwise the caller gets a Policy with only its
 * constructor defaults. toContentValues produces the write-side column map: every column
 * readPolicy reads, plus identify and type. Enums are stored as ordinals and mute dates as epoch
 * milliseconds, so both methods must change together.
 */
package app.policy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.logging.AppLogger;

import java.util.Date;

import app.base.DatabaseHelper;

import unique.packagename.features.policies.Policy;
import unique.packagename.settings.preference.PopupNotificationPreference;
import unique.packagename.settings.preference.VibrationPreference;

public class PolicyStore {
    /**
     * Read from DatabaseHelper's static field when the store is constructed.
     */
    public final SQLiteDatabase database = DatabaseHelper.database;

    public Policy getPolicyForValues(Policy.FetchValues values) {
        return getPolicy(values.identifier, values.type);
    }

    public Policy getPolicy(String identifier, int type) {
        String selection = buildSelection(identifier, type);
        // Distinct query over all columns; if several rows match, only the first is read.
        Cursor cursor = this.database.query(true, "policies", null, selection, null, null, null, null, null);
        // Created before the cursor is read, so it is returned as-is when no row matches.
        Policy policy = new Policy(identifier, type);
        try {
            if (cursor.moveToFirst()) {
                readPolicy(policy, cursor);
            }
            return policy;
        } finally {
            // Closing in finally also covers exceptions from readPolicy, such as an out-of-range
            // ordinal.
            cursor.close();
        }
    }

    public final ContentValues toContentValues(Policy policy) {
        ContentValues values = new ContentValues();
        values.put("identify", policy.identifier);
        values.put("type", Integer.valueOf(policy.type));
        values.put("enable_customNotification", Boolean.valueOf(policy.enableCustomNotification));
        values.put("message_ringtone", policy.messageRingtone);
        // Stored by ordinal, so reordering the VibrationPreference.Type or
        // PopupNotificationPreference.Type constants changes the meaning of rows already saved.
        values.put("message_vibrate", Integer.valueOf(policy.messageVibrateType.ordinal()));
        values.put("message_popup_notification", Integer.valueOf(policy.messagePopupNotificationType.ordinal()));
        values.put("message_light_hex_text", policy.messageLightColorHexString);
        values.put("call_ringtone", policy.callRingtone);
        values.put("call_vibrate", Integer.valueOf(policy.callVibrate.ordinal()));
        values.put("save_incoming_media", Integer.valueOf(policy.saveIncomingMedia ? 1 : 0));
        // muteDate must be non-null; it is stored as milliseconds since the epoch.
        values.put("mute", Long.valueOf(policy.muteDate.getTime()));
        // The period is stored only if it appears in Policy.typeValues. For example, a period of 7
        // is kept if 7 is in the array; otherwise 1 is written.
        int storedPeriod = 1;
        int muteDatePeriod = policy.muteDatePeriod;
        int i = 0;
        while (true) {
            if (i >= Policy.typeValues.length) {
                break;
            } else if (Policy.typeValues[i] == muteDatePeriod) {
                storedPeriod = Policy.typeValues[i];
                break;
            } else {
                i++;
            }
        }
        values.put("mute_period", Integer.valueOf(storedPeriod));
        values.put("show_notifications", Integer.valueOf(policy.shouldShowNotifications() ? 1 : 0));
        values.put("background_image", policy.getBackgroundImage());
        values.put("message_id", policy.messageNotificationId);
        values.put("group_id", policy.voicemailNotificationId);
        return values;
    }

    public final String buildSelection(String identifier, int type) {
        // String.valueOf turns a null identifier into "null" before quoting. sqlEscapeString wraps
        // the value in single quotes and doubles any inner ones, so o'x becomes 'o''x'. type is an
        // int and is concatenated directly.
        return "identify=" + DatabaseUtils.sqlEscapeString(String.valueOf(identifier)) + " AND type=" + type;
    }

    public Policy readPolicy(Policy policy, Cursor cursor) {
        policy.enableCustomNotification = cursor.getInt(cursor.getColumnIndex("enable_customNotification")) > 0;
        policy.messageRingtone = cursor.getString(cursor.getColumnIndex("message_ringtone"));
        int messageVibrateTypeIndex = cursor.getInt(cursor.getColumnIndex("message_vibrate"));
        // values() is indexed by the stored ordinal, so a stored number outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        policy.messageVibrateType = VibrationPreference.Type.values()[messageVibrateTypeIndex];
        int messagePopupNotificationTypeIndex = cursor.getInt(cursor.getColumnIndex("message_popup_notification"));
        policy.messagePopupNotificationType = PopupNotificationPreference.Type.values()[messagePopupNotificationTypeIndex];
        policy.messageLightColorHexString = cursor.getString(cursor.getColumnIndex("message_light_hex_text"));
        policy.callRingtone = cursor.getString(cursor.getColumnIndex("call_ringtone"));
        int callVibrateIndex = cursor.getInt(cursor.getColumnIndex("call_vibrate"));
        policy.callVibrate = VibrationPreference.Type.values()[callVibrateIndex];
        policy.saveIncomingMedia = cursor.getInt(cursor.getColumnIndex("save_incoming_media")) > 0;
        long muteTimestamp = cursor.getLong(cursor.getColumnIndex("mute"));
        policy.muteDate = new Date(muteTimestamp);
        // A stored period that is not in typeValues becomes 0 here, while toContentValues falls
        // back to 1 for an unknown period.
        int cursorMutePeriod = cursor.getInt(cursor.getColumnIndex("mute_period"));
        int mutePeriod = 0;
        int i = 0;
        while (true) {
            if (i >= Policy.typeValues.length) {
                break;
            } else if (Policy.typeValues[i] == cursorMutePeriod) {
                mutePeriod = Policy.typeValues[i];
                break;
            } else {
                i++;
            }
        }
        policy.muteDatePeriod = mutePeriod;
        // Only exactly 1 counts as true here, while the other flags accept any positive value.
        policy.showNotifications = cursor.getInt(cursor.getColumnIndex("show_notifications")) == 1;
        String backgroundImage = cursor.getString(cursor.getColumnIndex("background_image"));
        AppLogger.log.debug("Policy setBackgroundImage: " + backgroundImage);
        policy.backgroundImage = backgroundImage;
        // Set only for policies loaded from a row, which tells them apart from the defaults
        // getPolicy returns.
        policy.wasWritten = true;
        policy.setMessageNotificationId(cursor.getString(cursor.getColumnIndex("message_id")));
        policy.setVoicemailNotificationId(cursor.getString(cursor.getColumnIndex("group_id")));
        return policy;
    }
}
