/*
 * Retry job posted when the buddy-list request does not return status 200; it reruns
 * fetchBuddyStatus.
 */
package app.task;

public class ErrorRetryTask implements Runnable {
    public final WebPresenceManager manager;

    public ErrorRetryTask(WebPresenceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        WebPresenceManager.fetchBuddyStatus(manager);
    }
}
