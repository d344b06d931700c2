/*
 * Records the id of the thread that constructs it; the id is fixed for the object's life.
 */
package app.call.ui;

public class ThreadIdHolder {

    public final Long threadId;

    public ThreadIdHolder() {
        this.threadId = Thread.currentThread().getId();
    }
}
