package unique.packagename.contacts.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.account.AppAccountAuthenticator;

/**
 * Account authenticator service.
 * Creates binder for AccountManager to communicate with and uses {@link AppAccountAuthenticator} to handle account actions.
 */
public class AccountAuthenticatorService extends Service {

	/**
	 * Account authenticator that does actual authentication work.
	 */
	public AppAccountAuthenticator authenticator;

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Android calls onCreate before onBind, so the authenticator exists when its binder is
		// handed out.
		authenticator = new AppAccountAuthenticator(this);
	}

}
