/*
 * Hosts a GroupChatInfoFragment in a titleless activity, passing the extra_address intent string
 * as the fragment's group_id argument.
 */
package unique.packagename.contacts.dialog;

import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;

import app.contactdetails.GroupChatInfoFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

public class GroupChatBadgeFragmentActivity extends AppCompatActivity {

	public static final int UNUSED_FLAG = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.details_dialog_activity);
		// A restored instance already has its fragment, so it is added only on first creation.
		if (savedInstanceState != null) {
			return;
		}
		String address = getIntent().getStringExtra("extra_address");
		Fragment fragment = new GroupChatInfoFragment();
		Bundle arguments = new Bundle();
		// A missing extra gives null, which is passed on unchanged.
		arguments.putString("group_id", address);
		fragment.setArguments(arguments);
		FragmentTransaction tr =  getSupportFragmentManager().beginTransaction();
		// Add the fragment to the frame container
		tr.add(R.id.frame, fragment, null);
		tr.commit();
	}


}
