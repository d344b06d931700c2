/*
 * Positive-button handler of the order confirmation dialog. It starts a BuyNumberThread for the
 * chosen offer and area, using the activity's numberLoader as the provider, and then closes the
 * dialog.
 */
package app.did;

import android.content.DialogInterface;

import unique.packagename.features.did.DidActivity;

public class ConfirmOrderListener implements DialogInterface.OnClickListener {
    public final DidOffer offer;
    public final AreaOffer area;
    public final DidActivity activity;

    public ConfirmOrderListener(DidActivity activity, DidOffer offer, AreaOffer area) {
        this.activity = activity;
        this.offer = offer;
        this.area = area;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DidOfferProvider provider = this.activity.numberLoader;
        // The thread starts before the dialog is dismissed and runs on its own, so closing the
        // dialog does not stop it.
        new BuyNumberThread(provider, this.offer, this.area).start();
        dialog.dismiss();
    }
}
