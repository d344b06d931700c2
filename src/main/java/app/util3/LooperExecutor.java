/*
 * Owns a thread with its own Looper and runs tasks on it: posted with a delay, posted with
 * tag-based replacement, or run directly when already on that thread. requestStart launches the
 * thread and blocks until run has created the handler; since each public method locks this object,
 * no caller sees started true with a null handler. Named queues hold tasks until drainQueue
 * forwards them to the delegate or to execute.
 */
package app.util3;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Runs tasks on its own looper thread once requestStart has run; before that, postDelayed,
 * postReplacing and execute log a warning and drop the task.
 */
public class LooperExecutor extends Thread implements Executor {
    /**
     * Separate monitor for the start handshake, so run can publish the handler without this
     * object's lock, which requestStart holds while waiting.
     */
    public final Object mLock = new Object();
    public Handler handler = null;
    public boolean started = false;
    public ExecutorService delegate;
    // tasks queued by name until drained
    public TreeMap<String, LinkedList<Runnable>> pendingTasks = new TreeMap<String, LinkedList<Runnable>>();
    public long threadId;

    synchronized public void postDelayed(long delay, Runnable task) {
        if (!started) {
            Log.w("LooperExecutor", "Running looper executor without calling " + "requestStart()");
            return;
        }
        handler.postDelayed(task, delay);
    }

    // Posts task on the looper thread, replacing tasks posted with the same tag.
    synchronized public void postReplacing(String tag, long delay, Runnable task) {
        if (!started) {
            Log.w("LooperExecutor", "Running looper executor without calling " + "requestStart()");
            return;
        }
        handler.removeCallbacksAndMessages(tag);
        // The tag is the message token: removeCallbacksAndMessages drops earlier posts with the
        // same token object, compared by identity, and a null tag clears everything queued on the
        // handler.
        handler.postAtTime(task, tag, SystemClock.uptimeMillis() + delay);
    }


    synchronized public void enqueue(ExecutorService executor, String queueName, Runnable task) {
        LinkedList<Runnable> tasks = pendingTasks.get(queueName);
        if (tasks == null) {
            tasks = new LinkedList<Runnable>();
            pendingTasks.put(queueName, tasks);
        }
        int size = tasks.size();
        tasks.add(task);
    }

    public synchronized void requestStart() {
        if (started == true) {
            return;
        }
        started = true;
        handler = null;
        start();
        // Wait for thread to make a handler.
        boolean interrupted = false;
        synchronized (mLock) {
            // The loop guards against spurious wakeups; an interrupt is noted, waiting goes on,
            // and the interrupt flag is restored once the handler exists.
            while (handler == null) {
                try {
                    mLock.wait();
                } catch (InterruptedException e) {
                    Log.e("LooperExecutor", "Can not start looper thread");
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void drainQueue(String queueName) {
        LinkedList<Runnable> drainTasks = pendingTasks.get(queueName);
        if (drainTasks == null) {
            return;
        }
        int queueSize = drainTasks.size();
        while (true) {
            Runnable task = drainTasks.poll();
            if (task == null) {
                return;
            }
            if (delegate != null) {
                delegate.execute(task);
            } else {
                // With no delegate, drained tasks go through execute, which drops each with a
                // warning if requestStart never ran.
                execute(task);
            }
        }
    }

    synchronized public void execute(Runnable runnable) {
        if (!started) {
            Log.w("LooperExecutor", "Running looper executor without calling " + "requestStart()");
            return;
        }
        // On the looper thread the task runs inline at once, ahead of anything already queued.
        if (Thread.currentThread().getId() == threadId) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (mLock) {
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            mLock.notify();
        }
        Looper.loop();
    }

}
