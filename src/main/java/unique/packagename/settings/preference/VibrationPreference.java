/*
 * List preference choosing one of four vibration styles, each of which carries a pattern array.
 * The enum supplies the items and stored values are ordinals. getVibrationType maps the saved
 * value back to its Type through the base class lookup.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.os.Build;
import android.content.Context;
import android.util.AttributeSet;

import com.cloudphone.xwebphone.R;

import app.prefs.ui.EnumListPreference;

public class VibrationPreference extends EnumListPreference {
	/**
	 * Vibration type options
	 */
    public static enum Type implements ListItem {
        TYPE_OFF(new long[]{0, 0, 0}), TYPE_DEFAULT(new long[]{0, 400, 400}),
        TYPE_SHORT(new long[]{0, 300, 300, 300, 300}), TYPE_LONG(new long[]{0,600, 600, 600, 600});

        /**
         * Pattern kept for each type; every pattern begins with 0, and TYPE_OFF is all zeros.
         */
        public long[] vibrationPattern;

        Type(long[] vibrationPattern) {
            this.vibrationPattern = vibrationPattern;
        }

    }
	

    /**
     * Ordinal position 0, which is TYPE_OFF.
     */
    public static final int DEFAULT_INDEX = 0;

	@Override
	public ListItem[] getItems() {
		return Type.values();
	}

	@Override
	public ListItem getDefaultItem() {
        return Type.TYPE_DEFAULT;
	}

	@Override
	public int getItemValue(ListItem opt) {
		// The ordinal is the stored value, so TYPE_SHORT is saved as 2; reordering the constants
		// changes what saved values select.
		return ((Type) opt).ordinal();
	}

    public Type getVibrationType(){
        // Reads the saved value and finds the item whose ordinal matches it through the base
        // class's findByValue, then casts the result to Type.
        return (Type) findByValue(getValue());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VibrationPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VibrationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VibrationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VibrationPreference(Context context) {
        super(context);
    }

    @Override
    public int getEntriesResId() {
        return R.array.vibration_strings;
    }
}
