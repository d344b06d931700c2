/*
 * Holds a recharge amount with its description and builds a product code for it. With a null
 * amount only the description is stored, and it also serves as the formatted text. Otherwise
 * formatted stays unset until buildProductCode fills it with the code it returns.
 */
package app.recharge;

import android.content.pm.PackageManager;

import java.util.Locale;

import unique.packagename.VippieApplication;
import app.logging.AppLogger;

public class ProductAmount {
    public Double amount;
    public String description;
    public String formatted;

    public ProductAmount(Double amount, String description) {
        if (null != amount) {
            this.amount = amount;
            this.description = description;
        } else {
            this.description = description;
            formatted = description;
        }
    }

    /**
     * Builds the product code as "package.recharge.currency.amount".
     */
    public String buildProductCode(String currency) {
        // The package name is cached in VippieApplication.pendingTag on first use. If the lookup fails,
        // tag stays null and the code starts with "null".
        if (null == VippieApplication.pendingTag) {
            PackageManager pacman = VippieApplication.appContext.getPackageManager();
            try {
                VippieApplication.pendingTag = pacman.getPackageInfo(
                        VippieApplication.appContext.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.log.error("VippieApplication: cannot generate package name", e);
            }
        }
        String tag = VippieApplication.pendingTag;
        // Locale.US keeps a dot as the decimal separator, and %.2f rounds to two decimals. For
        // example, tag "app.pkg", currency "EUR" and amount 9.999 give
        // "app.pkg.recharge.eur.10.00".
        formatted = String.format(Locale.US,"%s.recharge.%s.%.2f",tag,
                currency.toLowerCase(), amount);
        return formatted;
    }

    @Override
    public String toString() {
        // %f prints six decimals, so an amount of 5.0 shows as "Amounts: 5.000000".
        return String.format(Locale.US, "Amounts: %f|Description: %s",
                amount, description);
    }
}
