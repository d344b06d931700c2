/*
 * Runnable wrapper whose run simply calls onEmptyClick on the fragment it was built with.
 */
package app.events.ui;

public class DeferredRefreshTask implements Runnable {
    public final BaseMessagesFragment owner;

    public DeferredRefreshTask(BaseMessagesFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onEmptyClick();
    }
}
