/*
 * Queues Runnables and starts each one on its own new thread once the SIP service is set up. The
 * first execute triggers registration, runs SipServiceManager.init and marks the executor ready
 * before draining the queue. Later calls drain the queue immediately.
 */
package sip.service;

import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

import unique.packagename.VippieApplication;

@SuppressWarnings("UnusedDeclaration")
public class ServiceExecutor {

	public final Queue<Runnable> taskQueue = new LinkedList<Runnable>();

	public Context context;
	public boolean ready = false;

	public ServiceExecutor(Context context) {
		this.context = context;
	}

	public void execute(final Runnable task) {
		taskQueue.add(task);
		if (ready) {
			runQueued();
		} else {
			VippieApplication.triggerRegister();
			synchronized (this) {
				SipServiceManager.init(context);
				ready = true;
				runQueued();
			}
		}
	}

	public final synchronized void runQueued() {
		while (!taskQueue.isEmpty()) {
			try {
				final Runnable task = taskQueue.poll();

				// A Throwable here is logged per task, so the remaining queued tasks still get
				// started.
				new Thread(task).start();
			} catch (Throwable t) {
				Log.e("ServiceExecutor", "unhandled error in onServiceReady! ", t);
			}
		}
	}

}
