/*
 * Supplies the countries_list string array to a Spinner and parses entries of the form "name
 * (+code) [iso]". Collapsed rows come from getClosedView and dropdown rows from getDropDownView.
 * Both reuse a recycled view and load a flag image from assets, named after the entry's ISO. The
 * list is read once in the constructor and never changes, so data-set observers are ignored and
 * every item id is 0.
 */
package app.dialog;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.logging.AppLogger;
import app.util.StringHelpers;

public class CountrySpinnerAdapter implements SpinnerAdapter {
	public Context context;
	/**
	 * Loaded once by loadCountries; positions index straight into it.
	 */
	public String[] countries;

	public CountrySpinnerAdapter(Context context) {
		this.context = context;
        loadCountries(this.context);
	}

	/**
	 * Because the leading ".+" is greedy, group 1 is the text inside the last bracketed pair: "PL"
	 * for "Poland (+48) [PL]".
	 */
	public final static Pattern ISO_PATTERN = Pattern.compile(".+\\[(.+)\\]");
	/**
	 * Group 1 is the text between "(+" and the last ")": "48" for "Poland (+48) [PL]".
	 */
	public final static Pattern CALLING_CODE_PATTERN = Pattern.compile(".+\\(\\+(.+)\\)");

	/**
	 * Same lookup as BaseRegistrationFragment.findCountryIndex, but over the raw array. It returns
	 * the first match, or 0 for an empty ISO or no match.
	 */
	public int findCountryPosition(String isoCountryCode) {
		if (!isoCountryCode.equals("")) {
			for (int i = 0; i < countries.length; i++) {
				String entry = countries[i].toString();
				if (StringHelpers.matchesUpperCase(isoCountryCode, StringHelpers.newStringBuilder("["), "]", entry)) {
					return i;
				}
			}
		}
		return 0;
	}

	public String getCallingCodeAt(int position){
		String text = (String) getItem(position);
		return parseCallingCode(text);
	}

	/**
	 * Returns the code in lower case, or null when no "(+...)" is present. A matching failure is
	 * logged and also gives null.
	 */
	public String parseCallingCode(String text){
		try{
			Matcher matcher = CALLING_CODE_PATTERN.matcher(text);
			if (matcher.find()){
				return matcher.group(1).toLowerCase();
			}
		}catch(Exception e){
			AppLogger.log.warn(StringHelpers.concatException("RegistrationActivity error parsing country prefix: ", e));
		}
		return null;
	}

	public String getIsoAt(int position){
		String text = (String) getItem(position);
		return parseIso(text);
	}

	/**
	 * Returns the ISO in lower case, the form loadFlag puts into the asset path, or null when no
	 * bracketed part is found.
	 */
	public String parseIso(String text){
		try{
			Matcher matcher = ISO_PATTERN.matcher(text);
			if (matcher.find()){
				return matcher.group(1).toLowerCase();
			}
		}catch(Exception e){
			AppLogger.log.warn(StringHelpers.concatException("RegistrationActivity error parsing country prefix: ", e));
		}
		return null;
	}

	@Override
	public View getDropDownView(int position, View cacheView, ViewGroup parent) {
		if (cacheView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			cacheView = inflater.inflate(R.layout.registration_spinner_item, null);
		}

		String text = (String) getItem(position);

		TextView label = (TextView) cacheView.findViewById(R.id.label);
		label.setText(text);

		loadFlag(cacheView, text);

		return cacheView;
	}

	/**
	 * The base closed view shows only the flag; CountryLabelSpinnerAdapter overrides it to add a
	 * label.
	 */
	public View getClosedView(int position, View cacheView, ViewGroup parent){
		if (cacheView == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			cacheView = inflater.inflate(R.layout.registration_spinner_item_closed, null);
		}

		String text = (String) getItem(position);
		loadFlag(cacheView, text);

		return cacheView;
	}

	public void loadCountries(Context context){
		this.countries = context.getResources().getStringArray(R.array.countries_list);
	}

	/**
	 * No-op, because the list is fixed after construction.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public int getCount() {
		return countries.length;
	}

	@Override
	public Object getItem(int position) {
		try {
			return countries[position];
		} catch(ArrayIndexOutOfBoundsException e) {
			return "";
		}
	}

	/**
	 * Returns the text before " (": "Poland" from "Poland (+48) [PL]". A null argument gives null.
	 */
	public final String getCountryName(String text) {
		if (text != null) {
			// "Local" carries no calling-code suffix
			if (text.equals("Local")) {
				return text;
			}
			int labelIndex = text.indexOf(" (");
			return text.substring(0, labelIndex);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The spinner's collapsed view is delegated so that subclasses only override
		// getClosedView.
		return getClosedView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * Sets the image from "flags/<iso>.png" in assets. Any failure, such as a missing file, is
	 * logged and the image is cleared. Clearing also matters for recycled views, which would
	 * otherwise keep the previous row's flag.
	 */
	public void loadFlag(View cacheView, String text) {
		boolean loaded = true;
		String iso = parseIso(text);
		ImageView flagView = (ImageView) cacheView.findViewById(R.id.flag);
		if (iso != null) {
			try {
				String assetPath = String.format("flags/%s.png", iso);
				AssetManager assets = context.getAssets();
				InputStream inputStream = null;
				try {
					inputStream = assets.open(assetPath);
					Bitmap loadedBitmap = BitmapFactory.decodeStream(inputStream);
					flagView.setImageBitmap(loadedBitmap);
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e1) {
							// ignored here
						}
					}
				}

			} catch (Throwable e) {
				AppLogger.log.warn(String.format("RegistrationActivity error loading flag for prefix:%s e:%s", iso, e));
				loaded = false;
			}
		}else{
			loaded = false;
		}

		if (!loaded){
			flagView.setImageBitmap(null);
		}
	}

}
