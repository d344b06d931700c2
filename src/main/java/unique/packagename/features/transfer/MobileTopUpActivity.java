/*
 * Hosts the mobile top-up flow as a series of TopUpBaseFragment screens swapped into one
 * placeholder, starting with number entry. showFragment records the shown fragment in
 * currentFragment and replaces whatever was there before. The public fields for the number, amount
 * list, chosen amount, JSON and progress dialog only get their initial values in this class.
 */
package unique.packagename.features.transfer;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import app.base.BaseActivity;
import app.topup.ui.AmountItem;
import app.topup.ui.NumberEntryFragment;
import app.topup.ui.TopUpBaseFragment;

import org.json.JSONObject;

public class MobileTopUpActivity extends BaseActivity
{
	public  FragmentManager   fragmentManager;
	public  TopUpBaseFragment currentFragment;
	public  ProgressDialog    progressDialog;

	public  ArrayList<AmountItem> items;

	public  String		phoneNumber = "";

	public  JSONObject  json = null;
	public  AmountItem  selected = null;


    @Override public String getTitleText() {
	    return getString(R.string.account_mobile_top_up);
    }

	/**
	 * Needs fragmentManager, so it works only once onCreate has set it. The transaction is not
	 * added to the back stack.
	 */
	public void showFragment(TopUpBaseFragment fragment) {
		currentFragment = fragment;
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.transfer_fragment_placeholder, fragment, null);
		ft.commit();
	}

	@Override public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.transfer);
		fragmentManager = getSupportFragmentManager();
		showFragment(new NumberEntryFragment());
	}

	@Override public void onPause() {
		// The dialog is dismissed only when the activity is leaving for good, so a plain pause
		// keeps it showing.
		if (isFinishing()) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
		super.onPause();
	}
}
