/*
 * Handles the order button. Once the activity has loaded and both the duration and area spinners
 * have a selection, it builds a confirmation dialog describing the order. OK starts the purchase
 * through ConfirmOrderListener, and Cancel cancels the dialog.
 */
package app.did;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.balance.CurrencyFormatter;
import app.logging.AppLogger;
import app.util.StringHelpers;
import com.cloudphone.xwebphone.R;

import unique.packagename.features.did.DidActivity;

public class OrderButtonListener implements View.OnClickListener {
    public final DidActivity activity;

    public OrderButtonListener(DidActivity activity) {
        this.activity = activity;
    }

    // The first row containing "[code]" decides the name: the text before " (".
    private String getCountryName(DidOffer offer) {
        String[] rows = this.activity.context.getResources().getStringArray(R.array.countries_list);
        String code = offer.countryName;
        String name = "";
        for (int i = 0; i < rows.length; i++) {
            String row = rows[i];
            if (StringHelpers.matchesUpperCase(code, StringHelpers.newStringBuilder("["), "]", row)) {
                try {
                    // Example: for the row "Poland (+48) [PL]", "(" is at 7, so nameEnd is 6 and
                    // the name is "Poland". With no "(", nameEnd is -2 and the name stays empty.
                    int nameEnd = row.indexOf("(") - 1;
                    if (nameEnd > 0) {
                        name = row.substring(0, nameEnd);
                    }
                } catch (Exception e) {
                    AppLogger.log.error("Error getting country name from row", e);
                }
                // The search stops at the first matching row even when no name could be cut from
                // it.
                break;
            }
        }
        return name;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.loaded) {
            // The spinner adapters must return DidOffer and AreaOffer items, or these casts throw
            // ClassCastException.
            DidOffer offer = (DidOffer) this.activity.periodSpinner.getSelectedItem();
            AreaOffer area = (AreaOffer) this.activity.areaSpinner.getSelectedItem();
            if (offer != null && area != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(org.webrtc.R.string.app_name);
                // The arguments are positional for did_order_msg: app name, country name, area,
                // months, price and setup price. Reordering them changes the message.
                Object[] formatArgs = new Object[6];
                formatArgs[0] = this.activity.getString(org.webrtc.R.string.app_name);
                formatArgs[1] = getCountryName(offer);
                formatArgs[2] = area.areaName;
                formatArgs[3] = Integer.valueOf(offer.durationMonths);
                formatArgs[4] = CurrencyFormatter.formatAmount(offer.price);
                formatArgs[5] = CurrencyFormatter.formatAmount(offer.setupPrice);
                String message = String.format(this.activity.getString(R.string.did_order_msg), formatArgs);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.button_ok, new ConfirmOrderListener(this.activity, offer, area));
                builder.setNegativeButton(R.string.button_cancel, new CancelOrderDialogListener(this.activity));
                builder.create().show();
            }
        }
    }
}
