package app.util3;

public class ProgressRefresher implements Runnable {
    public final ProgressDialogHolder owner;

    public ProgressRefresher(ProgressDialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Replaces any pending hide so it fires 1000 ms after the latest call; two calls 600 ms
        // apart delay the hide to 1600 ms after the first.
        owner.handler.removeMessages(0);
        owner.handler.sendEmptyMessageDelayed(0, 1000);
    }
}
