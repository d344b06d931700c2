/*
 * Posted by RegistrationIconController when the account unregisters; it sets the icon to the
 * not-registered state.
 */
package app.dialer.callmode;

import com.cloudphone.xwebphone.R;

public class IconOfflineRunnable implements Runnable {
    public final RegistrationIconController presenter;

    public IconOfflineRunnable(RegistrationIconController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.updateStatus(R.string.account_not_registered);
    }
}
