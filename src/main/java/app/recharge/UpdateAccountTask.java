/*
 * Wraps a call to AccountFragmentActivity.updateAccount with the holder's activity and a name and
 * value. As a Runnable, it runs on whatever thread or handler it is given to.
 */
package app.recharge;

import unique.packagename.features.recharge.AccountFragmentActivity;

public class UpdateAccountTask implements Runnable {
    public final AccountFragmentActivity.AccountServiceHolder owner;
    public final String name;
    public final String value;

    public UpdateAccountTask(AccountFragmentActivity.AccountServiceHolder owner, String name, String value) {
        this.owner = owner;
        this.name = name;
        this.value = value;
    }

    @Override
    public void run() {
        AccountFragmentActivity.updateAccount(owner.activity, name, value);
    }
}
