/*
 * List preference offering four popup-notification modes, from never showing a popup to always
 * showing one. The enum supplies the items, each item's stored value is its ordinal, and the
 * display labels come from a string-array resource.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.os.Build;
import android.content.Context;
import android.util.AttributeSet;

import com.cloudphone.xwebphone.R;

import app.prefs.ui.EnumListPreference;

public class PopupNotificationPreference extends EnumListPreference {

    /**
     * Popup notification options
     */
    public static enum Type implements ListItem {
        TYPE_NO_POPUP,
        TYPE_ONLY_WHEN_SCREEN_ON,
        TYPE_ONLY_WHEN_SCREEN_OFF,
        TYPE_ALWAYS_SHOW_POPUP;
    }

    /**
     * Ordinal position 0, which is TYPE_NO_POPUP, the same item getDefaultItem returns.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public ListItem[] getItems() {
        return Type.values();
    }

    @Override
    public ListItem getDefaultItem() {
        return Type.TYPE_NO_POPUP;
}

    @Override
    public int getItemValue(ListItem opt) {
        // The stored value is the ordinal, so reordering or inserting constants changes what saved
        // values mean; for example TYPE_ONLY_WHEN_SCREEN_OFF is stored as 2.
        return ((Type) opt).ordinal();
    }

    /**
     * The four-argument super constructor exists only from API 21, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PopupNotificationPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PopupNotificationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopupNotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupNotificationPreference(Context context) {
        super(context);
    }

    @Override
    public int getEntriesResId() {
        return R.array.popup_notification_strings;
    }
}
