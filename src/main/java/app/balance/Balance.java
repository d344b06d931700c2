/*
 * Builds a balance from the server's amount text and currency code. It derives the symbol and
 * fraction digits from java.util.Currency and writes them to settings, so the static
 * CurrencyFormatter methods use them afterwards.
 */
package app.balance;

import java.util.Currency;
import java.util.Locale;

import app.account2.SettingsManagerImpl;

import app.logging.AppLogger;


public class Balance extends CurrencyFormatter
{
    public final String amountText;
    public final String currencyCode;
    
    public Balance(String bt, double bv, String bc)
    {
        // The superclass constructor first loads the saved currency values; the lines below
        // overwrite them.
        super();
        try
        {
            Currency c = Currency.getInstance(bc);
            currencySymbol = c.getSymbol(Locale.US);
            fractionDigits = c.getDefaultFractionDigits();
            // Currency returns -1 for codes without a standard number of decimals; those use 2.
            if (fractionDigits == -1)
                fractionDigits = 2;
        }
        catch (IllegalArgumentException e)
        {
            AppLogger.log.logException(e);
            // For an unknown code the symbol is the code itself, and fractionDigits keeps the
            // value loaded from settings.
            currencySymbol = bc;
        }
        amountText = bt;
        currencyCode = bc;
        createFormat(fractionDigits);
        // For example, text "$12.50" with symbol "$" sets currencyOnLeft to true, while "12.50
        // EUR" with symbol "EUR" sets it to false.
        currencyOnLeft = bt.startsWith(currencySymbol);
        // store the currency in the settings
        SettingsManagerImpl s = SettingsManagerImpl.getInstance();
        s.settingsStore.settings.get("currency_symbol").value = currencySymbol;
        s.settingsStore.settings.get("currency_code").value = bc;
        s.settingsStore.settings.get("currency_on_left").setBoolean(currencyOnLeft);
        s.settingsStore.settings.get("currency_fraction_digits").setInt(fractionDigits);
        s.settingsStore.saveSettings();
    }
}
