/*
 * Shows a ContactDetailsDialogFragment in a titleless activity, built from the contact and SIP URI
 * that createIntent puts in the extras. On first creation it passes the URI and, when a contact is
 * given, its sort key under the lookup-key argument, then adds the fragment to the frame
 * container. onResume and onPause report this activity's simple class name to VippieApplication,
 * as foreground true and false.
 */
package unique.packagename.contacts.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.contactdetails.ContactDetailsDialogFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipFormattedUri;

import unique.packagename.VippieApplication;

/**
 * Contact details fragment hosted in a separate activity.
 */
public class ContactBadgeFragmentActivity extends AppCompatActivity {

	/**
	 * These extra keys must match the ones read in onCreate.
	 */
	public static Intent createIntent(Context context, SipFormattedUri uri, Contact contact) {
		Intent intent = new Intent(context, ContactBadgeFragmentActivity.class);
		intent.putExtra("EXTRA_CONTACT", contact);
		intent.putExtra("EXTRA_URI", uri);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android requires window features to be requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details_dialog_activity);
		SipFormattedUri uri = getIntent().getParcelableExtra("EXTRA_URI");
		Contact contact = getIntent().getParcelableExtra("EXTRA_CONTACT");
		// After recreation the fragment manager restores the fragment added earlier, so adding it
		// again would create a second copy.
		if (savedInstanceState != null) {
			return;
		}
		
		Fragment fragment = new ContactDetailsDialogFragment();
		Bundle arguments = new Bundle();
		if (contact != null) { 
			arguments.putString("EXTRA_CONTACT_LOOKUP_KEY", contact.sortKey);

		}
		arguments.putParcelable("EXTRA_URI", uri);
		
		fragment.setArguments(arguments);
		FragmentTransaction tr =  getSupportFragmentManager().beginTransaction();
		// Add the fragment to the frame container
		tr.add(R.id.frame, fragment, null);
		tr.commit();        
	}

	@Override
	public void onPause() {
		super.onPause();
		VippieApplication.setForegroundScheduled(false, getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		VippieApplication.setForegroundScheduled(true, getClass().getSimpleName());
		super.onResume();
	}


}
