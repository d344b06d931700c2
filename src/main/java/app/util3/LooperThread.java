package app.util3;

import android.os.Looper;

/**
 * Thread that prepares and runs its own Looper.
 */
public class LooperThread extends Thread {

    public Looper looper;

    public LooperThread(EmptyStubTwo stub) {
    }

    @Override
    public void run() {
        // The looper is set under this object's lock with notifyAll, so a thread waiting on this
        // instance can read it once non-null.
        Looper.prepare();
        synchronized (this) {
            this.looper = Looper.myLooper();
            notifyAll();
        }
        Looper.loop();
    }

}
