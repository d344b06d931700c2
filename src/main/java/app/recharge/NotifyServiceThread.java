/*
 * Sends a message with the activity's package name to the service held by AccountServiceHolder.
 * The send runs on its own thread, so it stays off the caller's thread; any exception is printed
 * and dropped.
 */
package app.recharge;

import unique.packagename.features.recharge.AccountFragmentActivity;

public class NotifyServiceThread extends Thread {

    public final AccountFragmentActivity.AccountServiceHolder owner;
    public final String message;

    public NotifyServiceThread(AccountFragmentActivity.AccountServiceHolder owner, String message) {
        super();
        this.owner  = owner;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            owner.service.send(3, owner.activity.getPackageName(), message);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
