/*
 * Posted on registration and status changes so the controller re-reads SIP state.
 */
package app.dialer.callmode;

public class IconRefreshRunnable implements Runnable {
    public final RegistrationIconController presenter;

    public IconRefreshRunnable(RegistrationIconController presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.refreshStatus();
    }
}
