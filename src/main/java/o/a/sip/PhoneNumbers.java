/*
 * Normalizes and formats phone numbers, combining libphonenumber parsing and formatting with
 * string rules for international prefixes and country codes. getInternationalPrefix decides which
 * path formatNumber takes. buildNumber and stripPrefix turn raw input into a plus-prefixed string
 * for parsing, and toE164 and formatForDisplay produce digit strings that start with a country
 * code. The shared static state is the PhoneNumberUtil instance, the default code "55" and the
 * list of two-digit prefixes that toE164 checks.
 */
package o.a.sip;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.account2.SettingsManagerImpl;
import app.logging.AppLogger;

public class PhoneNumbers
{
    public static PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    /**
     * toE164 applies its special rules only when the given country code equals this value;
     * formatNumber's parameter of the same name shadows it.
     */
    public static String defaultCountryCode = "55";

    //Brazil
    public static String[] countryPrefixes = {"12", "13", "14", "15", "16", "17", "18", "19", "21", "23", "24", "25", "26", "27", "28", "29",
    	"31", "32", "34", "35", "36", "38", "41", "42", "43", "45", "46", "47", "48", "49", "51", "52", "53", "54", "56", "57", "58", "61",
    	"62", "63", "64", "65", "67", "69", "71", "72", "75", "81", "84", "85", "89", "91", "95", "96", "98"};

    public static String formatNumber(String number, String defaultCountryCode) {
    	if (TextUtils.isEmpty(number)) {
    		return number;
    	}
        // Numbers containing a star are returned untouched, as stripPrefix also does.
        if (number.contains("*")) {
            return number;
        }
        try {
            String oldPrefix = getInternationalPrefix(number);
            // Without an international prefix the number is treated as local: the default code is
            // put in front for parsing and then cut off again from the formatted result.
            if (oldPrefix.isEmpty()) {
                String newPrefix = "+";
                if (number.startsWith("0") && number.length() > 1) {
                    number.charAt(1);
                }

                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(
                        buildNumber(number, defaultCountryCode, newPrefix), "");

                String text;
                // For codes of up to three digits the international form starts with the plus, the
                // code and a space, so length plus 2 characters are dropped; for "55" that removes
                // "+55 " and leaves the national part.
                if (defaultCountryCode.length() < 4) {
                    text = phoneUtil
                    .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    .substring(defaultCountryCode.length() + 2);
                } else {
                    text = phoneUtil
                    .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                    .substring(defaultCountryCode.length() + 2);
                }

                return text;
            }

            // A number that already carries a prefix is parsed with that prefix turned into "+",
            // then formatted and stripped of the leading plus and of stars. It is then given back
            // its own prefix, so input starting with "00" still starts with "00".
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(buildNumber(number, "", "+"), "PL");
            String text = phoneUtil
                .format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                .substring(1).replace("*", "");

            return oldPrefix + text;
        } catch (NumberParseException e) {
            String msg = new StringBuilder()
                .append("PhoneNumberVippie falied parsing number:")
                .append(e.getMessage()).toString();
            AppLogger.log.warn(msg);
        }
        // Reached after a parse failure, so the input comes back unchanged.
        return number;
    }

    /**
     * Returns the country calling code as a decimal string, such as "55" for "+5511...", or null
     * when the number has no international prefix or anything throws.
     */
    public static String getCountryCode(String number) {
		try {
			String oldPrefix = getInternationalPrefix(number);
			if (oldPrefix.isEmpty()) {
				return null;
			}

			number = buildNumber(number, "", "+");
			int countryCode = phoneUtil.parse(number, "").getCountryCode();

			AppLogger.log.debug("PhoneNumberVippie countryCode " + countryCode);

			return countryCode + "";
		} catch (Exception t) {
		}
		return null;
    }

    /**
     * The number must not be null. "+" is tested first, and anything that does not start with "+",
     * "00" or "011" yields the empty string.
     */
    public static String getInternationalPrefix(String number) {
        if (number.startsWith("+")) {
            return "+";
        }
        if (number.startsWith("00")) {
            return "00";
        }
        if (number.startsWith("011")) {
            return "011";
        }
        return "";
    }

    /**
     * A parse failure gives false. Once parsing succeeds, though, any string made only of digits,
     * star, hash, plus, parentheses, space and hyphen counts as valid, whatever libphonenumber
     * decides.
     */
    public static boolean isValidNumber(String number) {
        try {
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, "");
            boolean result = phoneUtil.isValidNumber(phoneNumber);

            if (number.matches("[0-9*#+() -]*")) {
                result = true;
            }
            return result;
        } catch (NumberParseException e) {
        }
        return false;
    }

    /**
     * Keeps only digits, star and hash, and a plus found anywhere becomes one leading plus, so
     * "+55 (11) 1234-5678" becomes "+551112345678".
     */
    public static String normalizeDigits(String base) {
        String target;
        if (base.contains("+"))
            target = "+" + base.replaceAll("[^0-9*#]", "");
        else
            target = base.replaceAll("[^0-9*#]", "");
        return target;
    }

    /**
     * Text that starts with a letter is shown as it is. The exception is text of the form "int"
     * plus seven digits, which goes through toE164 with the configured country code like any
     * number.
     */
    public static String formatForDisplay(String base) {
        if (!TextUtils.isEmpty(base) && base.matches("\\A[A-Za-z].*") && !base.matches("\\Aint[0-9]{7}.*"))
            return base;
        else
            return toE164(base, SettingsManagerImpl.getInstance().getCountryCode());
    }

    /**
     * Null becomes the empty string. With the default code, a plus or "00" is removed, and
     * anything else gets the code unless it already starts with it. A single leading 0 is dropped
     * together with a following listed two-digit prefix and the code is put in front, so
     * "021987654321" gives "55987654321". Other codes go through stripPrefix. The result carries
     * no plus sign.
     */
    public static String toE164(String base, String countryCode) {
        if (base != null) {
            base = normalizeDigits(base);
            if (countryCode.equals(defaultCountryCode)) {
            	if (base.startsWith("+")) {
                    base = base.substring(1);
                } else if (base.startsWith("00")) {
                    base = base.substring(2);
                } else if (base.startsWith("0")) {
                    base = base.substring(1);
                    boolean include = false;
                    for (String oldPrefix : countryPrefixes) {
                    	if (base.startsWith(oldPrefix)) {
                    		include = true;
                    		break;
                    	}
                    }
                    if (include) {
                    	base = base.substring(2);
                    }
                    return countryCode + base;
                } else if (!base.startsWith(countryCode)) {
                    base = countryCode + base;
                }
            } else {
            	base = stripPrefix(base, countryCode);
            }
        } else {
            base = "";
        }
        return base;
    }

    /**
     * With an empty countryCode, as getCountryCode and formatNumber pass for prefixed numbers,
     * every base takes the first branch and has its international prefix replaced, so "0048123"
     * becomes "+48123".
     */
    public static String buildNumber(String base, String countryCode,
            String prefix) {
    	base = normalizeDigits(base);
        if (base.startsWith(countryCode)) {
            return new StringBuilder(prefix).append(countryCode).append(
                    stripPrefix(base, countryCode)).toString();
        } else {
            return new StringBuilder(prefix).append(
                    stripPrefix(base, countryCode)).toString();
        }
    }

    /**
     * Order matters: "000" is tested before "00", and "00" before the lone "0" that is replaced by
     * the country code. With code "48", "0123" and "123" both become "48123", while "+48123"
     * becomes "48123".
     */
    public static String stripPrefix(String input, String countryCode) {
    	if (input.contains("*")) {
    		return input;
    	}
        String result = input;
        if (input.startsWith("+")) {
            result = input.substring(1);
        } else if (input.startsWith("000")) {
            result = input.substring(3);
        } else if (input.startsWith("00")) {
            result = input.substring(2);
        } else if (input.startsWith("011")) {
        	result = input.substring(3);
        } else if (input.startsWith("0")) {
            result = countryCode + input.substring(1);
        } else if (!input.startsWith(countryCode)) {
            result = countryCode + input;
        }
        return result;
    }
}
