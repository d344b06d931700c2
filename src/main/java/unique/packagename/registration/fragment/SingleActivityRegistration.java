/*
 * Deprecated registration screen holding two forms placed in its layout, one for a phone number
 * and one for an id, with an "or" label between them. onCreate looks up both fragments and the
 * label first, since onIndexChanged and the prefill steps use them. Intent extras can then hide
 * one form and prefill the number form.
 */
package unique.packagename.registration.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import app.base.BaseActivity;
import app.registration.listener.IndexChangedListener;

import unique.packagename.registration.number.RegistrationFragment;

@Deprecated
public class SingleActivityRegistration extends BaseActivity implements IndexChangedListener
{
	public RegistrationFragment numberFragment;
	public Fragment idFragment;
	public TextView modeOrLabel;

	public static final int DEFAULT_MODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_registration);
		
		numberFragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.single_screen_register_number);
		idFragment = getSupportFragmentManager().findFragmentById(R.id.single_screen_register_id);
		modeOrLabel = (TextView) findViewById(R.id.registration_mode_or);
		
		Bundle args = getIntent().getExtras();
		if (args != null)
		{
			// Mode 1 hides the id form and 2 the number form, leaving the other; a missing
			// registration_type_extra reads as 0 and changes nothing.
			onIndexChanged(args.getInt("registration_type_extra"));
			// Prefill runs only when readArguments accepts the extras. An empty extraNumber falls
			// back to the SIM's number, and a non-empty extraRegion selects its country.
			if (numberFragment.readArguments(args))
			{
				final RegistrationFragment  numberFragment = this.numberFragment;

				String defaultNb = numberFragment.extraNumber.length() == 0 ? numberFragment.getPhoneNumberFromSim() : numberFragment.extraNumber;
				numberFragment.phoneNumberField.setText(defaultNb);

				if (numberFragment.extraRegion.length()>0)
					numberFragment.selectCountry(numberFragment.extraRegion, false);

				if (numberFragment.stepController.step == 10)
					numberFragment.stepController.setStep(1);
			}
		}
	}
	
	@Override
	public void onIndexChanged(int mode)
	{
		// Only modes 1 and 2 pick a fragment. For any other value, such as 0, both forms and the
		// label stay as they are.
		Fragment fragment = null;
		if (mode == 2)
			fragment = numberFragment;
		else if (mode == 1)
			fragment = idFragment;

		if (fragment != null)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// fade in / fade out animations
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
			transaction.hide(fragment);
			transaction.commit();
			// The label is removed with GONE, since only one form remains for it to separate.
			modeOrLabel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public String getTitleText()
	{
		return getString(R.string.registration_create_account_title);
	}
	
	@Override
	public boolean isPresenceEnabled()
	{
		return false;
	}
	
}
