/*
 * Hosts a DialerFragment2 through the base fragment activity and handles the permission reply for
 * request code 777 by calling the number saved under "callthru_number". The call is placed only
 * when every requested permission was granted; otherwise a toast is shown, and an empty result, as
 * on a cancelled request, does nothing.
 */
package unique.packagename.dialer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.dialer.callmode.DialerFragment2;

public class DialerFragmentActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment getFragment() {
        // Each call returns a new fragment instance.
        return new DialerFragment2();
    }

    // callback method to fire when Permission reply is given
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 777 is the only request code handled here; every code still reaches super below.
            case 777:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    boolean hasPermission = true;
                    // One denied entry is enough to clear the flag: [GRANTED, DENIED] ends in the
                    // toast.
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            hasPermission = false;
                        }
                    }

                    if (hasPermission) {
                        // Permission granted: place the call-through call to the stored number
                        String number = getSharedPreferences("callthru_number", 0).getString("callthru_number", "");
                        Intent communicationIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", Uri.decode(number), null));
                        communicationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Limits the call intent to the telecom package instead of letting the
                        // system choose a handler.
                        communicationIntent.setPackage("com.android.server.telecom");
                        startActivity(communicationIntent);
                    } else {
                        Toast.makeText(this, "Required Phone permission to make this call", Toast.LENGTH_SHORT).show();
                    }

                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
