/*
 * Retry job posted after an empty buddy-list body; it reruns fetchBuddyStatus for the stored
 * manager.
 */
package app.task;

public class EmptyHashRetryTask implements Runnable {
    public final WebPresenceManager manager;

    public EmptyHashRetryTask(WebPresenceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        WebPresenceManager.fetchBuddyStatus(manager);
    }
}
