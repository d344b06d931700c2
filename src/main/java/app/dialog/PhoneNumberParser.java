/*
 * Matches phone numbers to countries_list entries by their leading calling-code digits. It wraps
 * the candidates as Country objects, which split an entry into name, numeric code and bracketed
 * suffix. The array is loaded on the first getCountriesByCode call and kept for the instance.
 */
package app.dialog;

import android.content.Context;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.StringHelpers;

public class PhoneNumberParser {

	public Context context;
	/**
	 * Null until getCountriesByCode first needs it.
	 */
	public String[] countries;

	public PhoneNumberParser(Context context) {
		this.context = context;
	}

	public static List<String> sharedCodes = Arrays.asList("7", "47", "39");

	/**
	 * True only for strings made solely of digits and - # + * ( ) that are longer than seven
	 * characters. "+4812345" (eight characters) passes; "1234567" does not.
	 */
	public static boolean isPhoneNumber(String number) {
		boolean result = false;
		Pattern pattern = Pattern.compile("^[0-9\\-#\\+\\*\\(\\)]+$");
		Matcher matcher = pattern.matcher(number);
		if (matcher.matches() && number.length() > 7) {
			result = true;
		}
		return result;
	}

	/**
	 * Narrows the candidates digit by digit: "4812345" first keeps the entries containing "+4",
	 * then those containing "+48". It tries "+481" only while more than one entry remains, and
	 * keeps the "+48" list if "+481" matches nothing. At most three digits are used.
	 */
	public final Country[] findCountries(String phoneNumber) {
		// only the first three digits are used to narrow down the country
		String threeFirstDigitsOfPhoneNumber = phoneNumber.substring(0, 3);

		StringBuilder codeBuilder = new StringBuilder();
		codeBuilder.append(Character.getNumericValue(threeFirstDigitsOfPhoneNumber.charAt(0)));
		ArrayList<String> countiesList = getCountriesByCode(Character.getNumericValue(threeFirstDigitsOfPhoneNumber.charAt(0)));
		for (int i = 1; i < threeFirstDigitsOfPhoneNumber.length() && countiesList.size() > 1; i++) {
			codeBuilder.append(Character.getNumericValue(threeFirstDigitsOfPhoneNumber.charAt(i)));
			ArrayList<String> narrowedList = getCountriesByCode(Integer.parseInt(codeBuilder.toString()));
			if (narrowedList.size() < 1) {
				break;
			}
			countiesList = narrowedList;
		}

		int size = countiesList.size();
		Country[] result = new Country[size];
		for (int i = 0; i < size; i++){
			result[i] = new Country(countiesList.get(i));
		}

		return result;
	}

	public final ArrayList<String> getCountriesByCode(int code) {
		ArrayList<String> arrayList = new ArrayList<String>();
		if (countries == null) {
			countries = context.getResources().getStringArray(R.array.countries_list);
		}
		for (int i = 0; i < countries.length; i++) {
			// This is a substring test, so code 4 also matches entries with "+44" or "+48".
			if (countries[i].contains("+" + code)) {
				arrayList.add(countries[i]);
			}
		}

		return arrayList;
	}

	public class Country {
		public String entry;
		public String name;
		public int countryCode;
		public String prefix;

		/**
		 * Expects "name (+code) suffix": "Poland (+48) [PL]" gives name "Poland", countryCode 48
		 * and prefix "[PL]".
		 */
		public Country(String entry) {
			this.entry = entry;
			int codeOpen = entry.indexOf("(+");
			int codeClose = entry.indexOf(")", codeOpen);
			this.name = entry.substring(0, codeOpen).trim();
			this.countryCode = Integer.parseInt(entry.substring(codeOpen + 2, codeClose));
			this.prefix = entry.substring(codeClose + 1).trim();
		}

		/**
		 * Drops the first and last characters of the prefix: "[PL]" becomes "PL".
		 */
		public String getPrefixDigits(){
			String value = prefix.substring(1);
			value = value.substring(0, value.length() - 1);
			return value;
		}

		@Override
		public String toString() {
			return StringHelpers.appendTwoStrings(StringHelpers.newStringBuilder("Country [name=")
					.append(name)
					.append(", countryCode=")
					.append(countryCode)
					.append(", prefix="), prefix, "]");
		}

	}
}
