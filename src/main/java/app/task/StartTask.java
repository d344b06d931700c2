/*
 * Runnable that passes its stored WebPresenceManager to the static
 * WebPresenceManager.fetchBuddyStatus.
 */
package app.task;

public class StartTask implements Runnable {
    public final WebPresenceManager task;

    public StartTask(WebPresenceManager task) {
        this.task = task;
    }

    @Override // java.lang.Runnable
    public void run() {
        WebPresenceManager.fetchBuddyStatus(this.task);
    }
}
