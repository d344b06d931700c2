/*
 * Looks up a country display name in a string-array resource loaded once by the constructor. Each
 * entry is tested against the ISO code with StringHelpers.matchesUpperCase and the bracket
 * strings, and the name is cut from the first matching entry.
 */
package app.util3;

import android.content.Context;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;
import app.util.StringHelpers;

public class CountryNames {
    public String countries[];

    public CountryNames(Context context) {
        countries = context.getResources().getStringArray(R.array.countries_list);
    }

    public String getCountryName(String iso) {
        for (int i = 0; i < countries.length; i++) {
            String countryLine = countries[i];
            if (StringHelpers.matchesUpperCase(iso, StringHelpers.newStringBuilder("["), "]", countryLine)) {
                String name = "";
                try {
                    // In "Name (x" the "(" sits at 5, so pos is 4 and the name is "Name"; with no
                    // "(" pos is -2, and with "(" at index 0 or 1 pos is at most 0, so the name
                    // stays empty.
                    int pos = countryLine.indexOf("(") - 1;
                    if (pos > 0) {
                        name = countryLine.substring(0, pos);
                    }
                } catch (Exception e) {
                    AppLogger.log.logException("Error getting country name from row", e);
                }
                return name;
            }
        }
        // No entry matched, so the result is an empty string rather than null.
        return "";
    }
}
