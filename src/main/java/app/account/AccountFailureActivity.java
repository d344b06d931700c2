/*
 * Screen the authenticator opens when an account of this type already exists: it shows a long
 * failure toast and closes at once.
 */
package app.account;

import android.accounts.AccountAuthenticatorActivity;
import android.os.Bundle;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

public class AccountFailureActivity extends AccountAuthenticatorActivity {
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Toast.makeText(this, getString(R.string.account_sth_failed), Toast.LENGTH_LONG).show();
        finish();
    }
}
