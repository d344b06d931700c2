/*
 * Retry job posted when the buddy-list body hashes the same as last time; it reruns
 * fetchBuddyStatus.
 */
package app.task;

public class UnchangedHashRetryTask implements Runnable {
    public final WebPresenceManager manager;

    public UnchangedHashRetryTask(WebPresenceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        WebPresenceManager.fetchBuddyStatus(manager);
    }
}
