package unique.packagename.callslog;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.calllog.CallLogInfoFragment;
import app.calllog.ContactCallLogInfoFragment;

/**
 * Call log info screen for the "event_data" extra; with "contact_id" it shows the saved contact's
 * variant.
 */
public class CallsLogInfoActivity extends BaseFragmentActivity {

    /** Info mode callers read when they open this screen; there is one. */
    public static int mode;

    @Override
    public Fragment getFragment() {
        Fragment fragment = getIntent().hasExtra("contact_id") ? new ContactCallLogInfoFragment() : new CallLogInfoFragment();
        fragment.setArguments(new Bundle(getIntent().getExtras()));
        return fragment;
    }
}
