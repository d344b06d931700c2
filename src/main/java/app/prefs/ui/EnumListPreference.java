/*
 * A ListPreference base whose display entries come from a string array resource and whose stored
 * values come from items supplied by a subclass. Every constructor calls initEntries, which pairs
 * the resource strings with getItems() by index and stores each item's int value as a string.
 * findByValue and setSelectedItem convert between those strings and items, so callers do not
 * handle raw values.
 */
package app.prefs.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

public abstract class EnumListPreference extends ListPreference {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EnumListPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initEntries();
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EnumListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
		initEntries();
    }

	public EnumListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		initEntries();
	}

	public EnumListPreference(Context context) {
		super(context);
		initEntries();
	}

	public final void initEntries() {
		String[] entriesArray = getContext().getResources().getStringArray(
				getEntriesResId());
		this.setEntries(entriesArray);

		ListItem[] items = getItems();
		// The arrays are matched by position, so a resource with 3 strings and 4 items fails here
		// during construction.
		if (getEntries().length != items.length) {
			throw new IllegalArgumentException(new StringBuilder().append("Values and entries length must be the same. Entries: ")
					.append(getEntries().length)
					.append(" values: ").append(items.length).toString());
		}

		String[] valuesArray = new String[items.length];

		for (int i = 0; i < items.length; i++) {
			// An item whose getItemValue is 5 is stored as the entry value "5".
			valuesArray[i] = String.valueOf(getItemValue(items[i]));
		}
		setEntryValues(valuesArray);
	}

	public abstract int getEntriesResId();	

	public abstract int getItemValue(ListItem item);

	public abstract ListItem[] getItems();

	public abstract ListItem getDefaultItem();

	public ListItem findByValue(String searchValue) {

		ListItem[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			if (String.valueOf(getItemValue(items[i])).equals(searchValue)) {
				return items[i];
			}
		}

		// An unknown or null search value falls back to the subclass's default item.
		return getDefaultItem();
	}

	@Deprecated
	@Override
	public String getValue() {
		return super.getValue();
	}

	@Deprecated
	@Override
	public void setValue(String value) {
		super.setValue(value);
	}

	public void setSelectedItem(ListItem item) {
		if (item != null) {
			// A null item leaves the current value unchanged.
			setValue(String.valueOf(getItemValue(item)));
		}
	}

	public interface ListItem {

	}

}
