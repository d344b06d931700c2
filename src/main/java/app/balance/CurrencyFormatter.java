/*
 * Formats currency amounts from the currency values kept in settings: symbol, whether it goes on
 * the left, and fraction digits. The constructor loads them into fields for subclasses such as
 * Balance. The static methods reread settings on each call, so they reflect the latest saved
 * Balance.
 */
package app.balance;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

import app.account2.SettingsManagerImpl;


public class CurrencyFormatter
{
    public boolean currencyOnLeft = true;
    public String currencySymbol = "";
    public int fractionDigits = 2;
    
    public CurrencyFormatter()
    {
        SettingsManagerImpl s = SettingsManagerImpl.getInstance();
        currencySymbol = s.settingsStore.settings.get("currency_symbol").value;
        currencyOnLeft = s.settingsStore.settings.get("currency_on_left").getBoolean();
        fractionDigits = s.settingsStore.settings.get("currency_fraction_digits").getInt();
        // The returned format is not kept; the call here only builds it.
        createFormat(fractionDigits);
    }
    
    public static String formatAmount(double amountPrecise)
    {
        SettingsManagerImpl s = SettingsManagerImpl.getInstance();
        int fractionDigits = s.settingsStore.settings.get("currency_fraction_digits").getInt();
        // For example, with 2 digits and "$" on the left, 12.349 becomes "12.34" and then
        // "$12.34".
        NumberFormat format = createFormat(fractionDigits);
        return withSymbol(format.format(amountPrecise));
    }
    
    public static String withSymbol(String balanceString)
    {
        SettingsManagerImpl s = SettingsManagerImpl.getInstance();
        String cs = s.settingsStore.settings.get("currency_symbol").value;
        boolean onLeft = s.settingsStore.settings.get("currency_on_left").getBoolean();
        // "-1" stands for a missing amount
        if (!balanceString.equals("-1"))
        {
            // The symbol is joined without a space, such as "$5.00" or "5.00EUR".
            return onLeft ? cs + balanceString : balanceString + cs;
        }
        else
            return "N/A";
    }
    
    public static NumberFormat createFormat(int fractionDigits)
    {
        // Locale.US keeps '.' as the decimal separator whatever the device locale is.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(fractionDigits);
        format.setMinimumFractionDigits(fractionDigits);
        // Truncates toward zero rather than rounding: 1.999 with 2 digits gives "1.99", and -1.239
        // gives "-1.23".
        format.setRoundingMode(RoundingMode.DOWN);
        // Without grouping, 1234.5 prints as "1234.50" rather than "1,234.50".
        format.setGroupingUsed(false);
        return format;
    }
}
