/*
 * Hosts the login flow in a single activity: onCreate picks the first screen from an intent extra
 * and puts it in the fragment_content container, and the action-bar home button behaves like back.
 * Each call to replaceFragment decides whether back should return to the fragment being replaced.
 */
package unique.packagename.registration.fragment;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import app.registration.login.RegistrationLoginFragment;
import app.registration.provisioning.ProvisioningFragment;

public class SingleActivityLogin extends AppCompatActivity
{
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_screen_login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A missing extra reads as 0 and opens provisioning, and any other value, such as 1, opens
		// the login form. The first fragment skips the back stack, so back from it leaves the
		// activity.
		int start = getIntent().getIntExtra("EXTRA_START_FRAGMENT", 0);
		if (start == 0)
		  replaceFragment(new ProvisioningFragment(), false);
		else
		  replaceFragment(new RegistrationLoginFragment(), false);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// Replaces the content fragment, optionally adding the transaction to the back stack
	public void replaceFragment(Fragment fragment, boolean back_stack)
	{
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_content, fragment, null);
		if (back_stack)
			transaction.addToBackStack(null);
		transaction.commit();
	}
}
