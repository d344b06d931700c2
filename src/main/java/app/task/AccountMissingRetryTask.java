/*
 * Retry job that fetchBuddyStatus posts when no app account is found; it simply reruns the same
 * buddy status fetch.
 */
package app.task;

public class AccountMissingRetryTask implements Runnable {
    public final WebPresenceManager manager;

    public AccountMissingRetryTask(WebPresenceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        WebPresenceManager.fetchBuddyStatus(manager);
    }
}
