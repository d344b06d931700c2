/*
 * The loading threads call these methods. Every view change is posted to the activity's handler,
 * and loading state goes through the refresher's handler. Offers, areas and numbers each replace
 * their adapters with new ones. Buying or removing a number reloads the list through numberLoader,
 * and a purchase also refreshes the balance. Errors and tapped numbers become messages in an OK
 * dialog, shown only while the activity is started.
 */
package app.did;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;
import java.util.TreeMap;

import app.balance.BalanceManager;
import app.core2.AppServices;
import app.util3.ProgressRefresher;
import app.util3.ShowProgressTask;
import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.features.did.DidActivity;

/**
 * DidView of DidActivity. The loading threads call it; every view change is posted to the
 * activity's handler.
 */
public class DidViewImpl implements DidView, NumberActionListener {
    public final DidActivity activity;

    public DidViewImpl(DidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showLoading() {
        // loaded is written on the calling loading thread, before the progress task is posted.
        activity.loaded = false;
        activity.refresher.handler.post(new ShowProgressTask(activity.refresher));
    }

    @Override
    public void hideLoading() {
        activity.loaded = true;
        // Hidden a second later unless another load starts, so chained loads show one dialog.
        activity.refresher.handler.post(new ProgressRefresher(activity.refresher));
    }

    @Override
    public void showNumbers(final ArrayList<DidNumber> numbers) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // A new adapter is built on every call, and the previous adapter and its list are
                // dropped.
                activity.didAdapter = new DidNumberAdapter(activity, numbers, DidViewImpl.this);
                activity.numbersList.setAdapter(activity.didAdapter);
                // An empty list hides the section and turns editing off; the options menu is then
                // rebuilt so it reflects editEnabled.
                activity.numbersSection.setVisibility(numbers.isEmpty() ? View.GONE : View.VISIBLE);
                activity.editEnabled = !numbers.isEmpty();
                activity.invalidateOptionsMenu();
            }
        });
    }

    @Override
    public void showOffers(final TreeMap<String, DidOffer[]> offers) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.countryAdapter = new CountrySpinnerAdapter(activity, offers);
                // Both adapters are built from the same offers map.
                activity.durationAdapter = new DurationSpinnerAdapter(activity, offers);
                // Selecting the first country loads its areas and durations (CountrySelectListener).
                activity.countrySpinner.setAdapter(activity.countryAdapter);
            }
        });
    }

    @Override
    public void showAreas(final ArrayList<AreaOffer> areas) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // A new area adapter replaces the previous one, so the spinner shows only the
                // areas from this load.
                activity.areaAdapter = new AreaSpinnerAdapter(activity, areas);
                activity.areaSpinner.setAdapter(activity.areaAdapter);
            }
        });
    }

    @Override
    public void onUnknownError() {
        // The message text is looked up on the calling thread; only the dialog is posted.
        showMessage(activity.getString(R.string.regstate_server_error));
    }

    @Override
    public void onCommunicationError() {
        showMessage(activity.getString(R.string.plan_info_cannot_connect_with_server));
    }

    @Override
    public void onInsufficientFunds() {
        showMessage(activity.getString(R.string.plan_info_not_enough_money));
    }

    @Override
    public void onNumberBought(DidNumber number) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // Hiding the buy section is posted to the handler, while the list reload below
                // starts at once on the calling thread.
                activity.showBuySection(false);
            }
        });
        activity.numberLoader.loadDids();
        IBalanceHandler balanceHandler = ((AppServices) AppServices.getInstance()).balanceHandler;
        // With no balance handler registered, the balance refresh is skipped. Otherwise the
        // handler is cast to BalanceManager and asked to REFRESH with an empty argument array.
        if (balanceHandler != null)
            ((BalanceManager) balanceHandler).onAction(activity, IBalanceHandler.OnAction.REFRESH, new String[0]);
    }

    @Override
    public void onNumberRemoved(String number) {
        // The whole number list is reloaded instead of removing the one number locally.
        activity.numberLoader.loadDids();
    }

    @Override
    public void onNumberClicked(DidNumber number) {
        // A tapped number only shows its phoneNumber in the dialog.
        showMessage(number.phoneNumber);
    }

    /**
     * Can be called from the loading threads, because the dialog itself is built inside the posted
     * Runnable.
     */
    public void showMessage(final String message) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // No dialog once the activity is stopped.
                if (activity.started) {
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setPositiveButton(R.string.button_ok, new DidDismissOkListener(activity)).show();
                }
            }
        });
    }
}
