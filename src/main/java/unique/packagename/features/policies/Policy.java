/*
 * Holds the notification and media settings kept for one identifier and type: message and call
 * ringtones, vibration, popup style, light colour, mute state, background image and notification
 * ids. Strings are turned into a Uri or a colour int on read, and an empty ringtone string yields
 * null. save() persists the whole object to the "policies" table through PolicyStore, choosing
 * insert or update by the wasWritten flag. Mute state rests on muteDate, where a time of -1 or
 * less means not muted, and isMuted() clears and saves an expired mute as a side effect.
 * Notification ids are built from ":::"-separated segments ending in a group number.
 */
package unique.packagename.features.policies;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.logging.AppLogger;
import app.policy.PolicyStore;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import unique.packagename.settings.preference.PopupNotificationPreference;
import unique.packagename.settings.preference.VibrationPreference;
import unique.packagename.util.imageloader.AppImageLoader;

public class Policy {


    /**
     * Filled once by the static block: keys 1, 2 and 3 map to 0 and key 4 maps to 1.
     */
    public static final Map<Integer, Integer> vibrationTypeMap = new HashMap<>();
    /**
     * Resolved once when the class loads and used as the default for messageRingtone; the next
     * constant plays the same role for callRingtone.
     */
    public static final String defaultNotificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    public static final String defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();


    static {
        vibrationTypeMap.put(3, 0);
        vibrationTypeMap.put(2, 0);
        vibrationTypeMap.put(4, 1);
        vibrationTypeMap.put(1, 0);
    }

    /**
     * Parcelable pair of identifier and type for passing a policy key between components without
     * the full settings.
     */
    public static class FetchValues implements Parcelable {
        public final String identifier;
        public final int type;

        public FetchValues(String identifier, int type) {
            this.identifier = identifier;
            this.type = type;
        }


        @Override
        public String toString() {
            return "FetchValues{" +
                    "identifier='" + identifier + '\'' +
                    ", type=" + type +
                    '}';
        }

        /**
         * Builds instances through the Parcel constructor, which reads the fields back in the
         * order writeToParcel wrote them.
         */
        public static final Creator<FetchValues> CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel source) {
                return new FetchValues(source);
            }

            @Override
            public Object[] newArray(int size) {
                return new FetchValues[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Write order (string, then int) must match the read order in FetchValues(Parcel), or the
         * type field would be read from the wrong slot.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(identifier);
            dest.writeInt(type);
        }

        public FetchValues(Parcel parcel) {
            this.identifier = parcel.readString();
            this.type = parcel.readInt();
        }
    }

    public final static int[] typeValues = {0, 1, 2};

    public String identifier;
    public int type;
    public boolean enableCustomNotification = false;
    public String messageRingtone = defaultNotificationSound;
    public VibrationPreference.Type messageVibrateType = VibrationPreference.Type.TYPE_DEFAULT;
    public PopupNotificationPreference.Type messagePopupNotificationType = PopupNotificationPreference.Type.TYPE_NO_POPUP;
    public String messageLightColorHexString = "#ffffff";
    public String callRingtone = defaultRingtoneUri;
    public VibrationPreference.Type callVibrate = VibrationPreference.Type.TYPE_DEFAULT;
    public boolean saveIncomingMedia = false;
    /**
     * A time of -1 marks "not muted"; resetMute() restores this value.
     */
    public Date muteDate = new Date(-1);
    public int muteDatePeriod = 0;
    public boolean showNotifications = true;
    public String backgroundImage = "";
    /**
     * Chooses insert or update in save(), so it has to be true exactly when a row for this
     * identifier and type already exists.
     */
    public boolean wasWritten = false;
    public String messageNotificationId = "";
    public String voicemailNotificationId = "";

    public Policy(String identifier, int type) {
        this.identifier = identifier;
        this.type = type;
    }


    public String getBackgroundImage() {
        AppLogger.log.debug("Policy getBackgroundImage: " + backgroundImage);
        return backgroundImage;
    }

    public Uri getCallRingtone() {
        return parseUri(callRingtone);
    }

    /**
     * Returns null instead of throwing when the stored hex string cannot be parsed, so callers
     * must handle a missing colour.
     */
    public Integer getMessageLightColor() {
        try {
            return Color.parseColor(messageLightColorHexString);
        } catch (IllegalArgumentException ex) {
            AppLogger.log.debug("Policy error getMessageLightColor: ", ex);
        }
        return null;
    }

    public Uri getMessageRingtone() {
        return parseUri(messageRingtone);
    }

    /**
     * Appends a new group segment numbered one higher than the digits after the last ':'. Example:
     * "" becomes ":::Groups:::1", and "abc:::Groups:::1" becomes "abc:::Groups:::1:::Groups:::2".
     * A suffix that is not a number makes Long.parseLong throw NumberFormatException.
     */
    public void addVoicemailGroup() {

        if (TextUtils.isEmpty(voicemailNotificationId))
            voicemailNotificationId = new StringBuilder().append(voicemailNotificationId).append(":::").append("Groups").append(":::").append(1).toString();
        else {
            long groupNumber = Long.parseLong(voicemailNotificationId.substring(voicemailNotificationId.lastIndexOf(":") + 1));
            voicemailNotificationId = voicemailNotificationId + ":::" + "Groups" + ":::" + (groupNumber + 1);
        }
    }

    /**
     * A sentinel time of -1 or less means not muted. While the current time is before muteDate the
     * policy is muted. Once that time has passed, the mute is cleared and written to the database,
     * so this query can cause a save.
     */
    public boolean isMuted() {
        if (muteDate.getTime() <= -1)
            return false;


        Date nowDate = Calendar.getInstance().getTime();
        if (nowDate.before(muteDate))//check if date is bigger then now
            return true;
        else {
            resetMute();
            save();
        }

        return false;
    }

    /**
     * Does not test the -1 sentinel, because a date of -1 is always in the past and so takes the
     * reset branch and returns true. Unlike isMuted(), the reset here is not saved.
     */
    public boolean shouldShowNotifications() {
        Date nowDate = Calendar.getInstance().getTime();
        if (nowDate.before(muteDate))//check if date is bigger then now
            return showNotifications;

        resetMute();
        return true;
    }

    /**
     * Both null and empty strings give null rather than an empty Uri.
     */
    public final Uri parseUri(String uriString) {
        if (TextUtils.isEmpty(uriString))
            return null;
        else return Uri.parse(uriString);

    }


    public void resetMute() {
        muteDate = new Date(-1);
        showNotifications = true;
    }

    /**
     * The flag is flipped before the insert, so every later call updates the row chosen by
     * buildSelection(identifier, type) and never inserts again.
     */
    public void save() {
        PolicyStore mDbstore = new PolicyStore();
        if (wasWritten == false) {
            wasWritten = true;
            ContentValues initialValues = mDbstore.toContentValues(this);
            mDbstore.database.insert("policies", null, initialValues);
        } else {
            String tempIdentifier = mDbstore.buildSelection(identifier, type);
            ContentValues initialValues = mDbstore.toContentValues(this);
            mDbstore.database.update("policies", initialValues, tempIdentifier, null);

        }


    }

    /**
     * With showOptions false, only the stored uri changes and cached copies of the old image are
     * left in place.
     */
    public void setBackgroundImage(String uri, boolean showOptions) {
        AppLogger.log.debug("Policy setBackgroundImage: " + uri);

        if (showOptions) {
            // drop the previous image from the disk cache and the memory cache
            ImageLoader imageLoader = AppImageLoader.getInstance();
            File file = imageLoader.getDiskCache().get(backgroundImage);
            if (file.exists()) {
                file.delete();
            }
            Bitmap bitmap = AppImageLoader.getInstance().getMemoryCache().get(backgroundImage);
            // The bitmap is removed from the memory cache right after recycling, so the cache
            // cannot hand out a recycled bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            AppImageLoader.getInstance().getMemoryCache().remove(backgroundImage);
        }

        backgroundImage = uri;

    }

    /**
     * Takes effect only if the incoming id is non-empty and no voicemail id is set yet, so the
     * first id wins. A bare id gets a group suffix: "42" becomes "42:::Groups:::1", while an id
     * already containing ":::" is kept as is.
     */
    public void setVoicemailNotificationId(String notificationId) {
        if (!TextUtils.isEmpty(notificationId) && TextUtils.isEmpty(voicemailNotificationId)) {
            if (notificationId.contains(":::")) {
                this.voicemailNotificationId = notificationId;
            } else
                this.voicemailNotificationId = notificationId + ":::Groups:::1";
        }
    }

    /**
     * Same once-only rule as the voicemail id, but a bare id gets ":::Chats:::1" appended.
     */
    public void setMessageNotificationId(String notificationId) {
        if (!TextUtils.isEmpty(notificationId) && TextUtils.isEmpty(messageNotificationId)) {
            if (notificationId.contains(":::")) {
                this.messageNotificationId = notificationId;
            } else
                this.messageNotificationId = notificationId + ":::Chats:::1";
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Policy{")
                .append("mIdentify='").append(identifier).append('\'')
                .append(", mType=").append(type)
                .append(", mEnableCustomNotification=").append(enableCustomNotification)
                .append(", mMessageRingtone='").append(messageRingtone).append('\'')
                .append(", mMessageVibrateType=").append(messageVibrateType.ordinal())
                .append(", mMessagePopupNotificationType=").append(messagePopupNotificationType.ordinal())
                .append(", mMessageLightColorHexString=").append(messageLightColorHexString)
                .append(", mCallRingtone='").append(callRingtone).append('\'')
                .append(", mCallVibrate=").append(callVibrate.ordinal())
                .append(", mSaveIncomingMedia=").append(saveIncomingMedia)
                .append(", mMuteDate=").append(muteDate)
                .append(", mMuteDatePeriod=").append(muteDatePeriod)
                .append(", mShowNotifications=").append(showNotifications)
                .append(", mBackgroundImage='").append(backgroundImage)
                .append('\'').append(", wasWritten=").append(wasWritten)
                .append(", mMessageNotifcationId=").append(messageNotificationId)
                .append(", mVoicemailNotificationId=").append(voicemailNotificationId)
                .append('}');
        return stringBuilder.toString();
    }
}
