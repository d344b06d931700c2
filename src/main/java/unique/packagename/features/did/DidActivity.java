/*
 * Screen for viewing owned DID numbers and buying new ones. onCreate looks up the views, then
 * hands this activity to a DidOfferProvider and to the spinner and button listeners, which read
 * and write its public fields. The screen starts at step 1 with the order section disabled and the
 * buy section hidden. showBuySection(true) starts loading countries on a separate thread. Each
 * onResume reloads the number list, and onStop hides any progress dialog.
 */
package unique.packagename.features.did;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cloudphone.xwebphone.R;

import app.core2.AppServices;
import app.did.AreaSelectListener;
import app.did.AreaSpinnerAdapter;
import app.did.CountriesLoaderThread;
import app.did.CountrySelectListener;
import app.did.CountrySpinnerAdapter;
import app.did.DidNumberAdapter;
import app.did.DidOfferProvider;
import app.did.DidViewImpl;
import app.did.DurationSpinnerAdapter;
import app.did.LoadCountriesListener;
import app.did.OfferSelectListener;
import app.did.OrderButtonListener;
import app.base.BaseActivity;
import app.util3.HideProgressTask;
import app.util3.ProgressDialogHolder;

import unique.packagename.features.balance.IBalanceHandler;
import unique.packagename.widget.LinearListView;

public class DidActivity extends BaseActivity {

	public Handler handler = new Handler();
	public Spinner countrySpinner;
	public Spinner periodSpinner;
	public Spinner areaSpinner;
	public LinearLayout orderSection;
	public CountrySpinnerAdapter countryAdapter;
	public AreaSpinnerAdapter areaAdapter;
	public DurationSpinnerAdapter durationAdapter;
	public LinearListView numbersList;
	public LinearLayout numbersSection;
	public DidNumberAdapter didAdapter;

	public LinearLayout buySection;
	public LinearLayout buyNewSection;

	public Button buyButton;

	public Context context;

	/**
	 * Holds the last value given to setStep. Only 1 and 2 change whether the order section is
	 * enabled.
	 */
	public int step;

	public DidOfferProvider numberLoader;

	public final void setStep(int step) {
		this.step = step;
		// Values other than 1 and 2 are stored but leave orderSection as it was.
		switch (step) {
		case 1:
			orderSection.setEnabled(false);
			break;
		case 2:
			orderSection.setEnabled(true);
		}
	}

	public final static int INITIAL_STATE = 0;

	/**
	 * True between onStart and onStop.
	 */
	public boolean started;

	/**
	 * False while DidViewImpl shows a load in progress; the order button waits for it.
	 */
	public boolean loaded;

	public ProgressDialogHolder refresher;

	/**
	 * Whether the edit action of the DID list is available
	 */
	public boolean editEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.did_activity);

		context = this;
		refresher = new ProgressDialogHolder(this);
		buySection = (LinearLayout) findViewById(R.id.buy_section);
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		periodSpinner = (Spinner) findViewById(R.id.period_spinner);
		areaSpinner = (Spinner) findViewById(R.id.area_spinner);
		orderSection = (LinearLayout) findViewById(R.id.order);
		numbersList = (LinearListView) findViewById(R.id.numbers_list);
		numbersSection = (LinearLayout) findViewById(R.id.numbers_section);
		buyNewSection = (LinearLayout) findViewById(R.id.buy_new_section);
		buyButton = (Button) findViewById(R.id.buy_show);
		// This runs before numberLoader exists, which is fine because the hidden branch never
		// touches the loader, so no countries load yet.
		showBuySection(false);
		numbersSection.setVisibility(View.GONE);
		// Must run after the view lookups above, because DidViewImpl and the listeners receive
		// this activity and read its fields.
		numberLoader = new DidOfferProvider(context, new DidViewImpl(this));
		setStep(1);
		countrySpinner.setOnItemSelectedListener(new CountrySelectListener(this));
		areaSpinner.setOnItemSelectedListener(new AreaSelectListener(this));
		periodSpinner.setOnItemSelectedListener(new OfferSelectListener(this));
		orderSection.setOnClickListener(new OrderButtonListener(this));
		buyButton.setOnClickListener(new LoadCountriesListener(this));
		
		IBalanceHandler balanceHandler = ((AppServices) AppServices.getInstance()).balanceHandler;
	}

	public final void showBuySection(boolean visible) {
		if (visible) {
			buySection.setVisibility(View.VISIBLE);
			buyNewSection.setVisibility(View.GONE);
			// Without a loader the section is only shown and no countries thread starts.
			if (numberLoader != null) {
				new CountriesLoaderThread(numberLoader).start();
			}
		} else {
			buySection.setVisibility(View.GONE);
			buyNewSection.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.did_buy, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_did_edit:
			
			if(didAdapter != null) {
				// Each press flips edit mode. Nothing happens until an adapter has been assigned.
				didAdapter.editable = !didAdapter.editable;
				didAdapter.notifyDataSetChanged();
			}
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem edit = menu.findItem(R.id.action_did_edit);
		if(edit != null){
			// The item is hidden and disabled together, so the edit action stays unavailable while
			// editEnabled is false.
			edit.setVisible(editEnabled);
			edit.setEnabled(editEnabled);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		// Runs on every resume, including the first one after onCreate, so the list refreshes
		// whenever the screen returns.
		numberLoader.loadDids();
		super.onResume();
	}

	@Override
	public void onStart() {
		started = true;
		super.onStart();
	}

	@Override
	public void onStop() {
		ProgressDialogHolder holder = refresher;
		// The hide task is posted to the holder's handler under the holder's lock rather than run
		// here, so the dialog is dismissed on that handler's thread.
		synchronized (holder) {
			holder.handler.post(new HideProgressTask(holder));
		}
		started = false;
		super.onStop();
	}

	@Override
	public String getTitleText() {
		return getString(R.string.did_title);
	}

}
