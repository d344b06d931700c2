/*
 * Runs posted actions one at a time on a single worker thread, in the order they were posted. post
 * adds to a queue guarded by the executor's own monitor and wakes the worker. The worker drops the
 * awake flag and waits whenever the queue is empty. The thread field must be set before any post.
 */
package app.executor;

import java.util.LinkedList;
import java.util.Queue;

public abstract class ActionExecutor {

	public Queue<Object> queue = new LinkedList<Object>();
	public ExecutorThread thread;
	
	public boolean awake;
	public Object current;
	
	public abstract void execute(Object action);
	
	/**
	 * Acts only when the flag changes, so repeated calls acquire or release at most once.
	 */
	public final void setCpuAwake(boolean aWake) {
		if(this.awake!=aWake) {
			this.awake = aWake;
			if (this.awake) {
				acquireWakeLock();
			} else {
				releaseWakeLock();
			}
		}
	}
	
	// Overridden by executors that keep the CPU awake while actions are pending.
	protected void acquireWakeLock () {
	}
	
	protected void releaseWakeLock () {
	}
	
	public void post(Object action) {
		synchronized (this) {
			if (thread == null) { throw new IllegalStateException("Executor not inited"); }
			queue.offer(action);
			String.format("ActionExecutor post action:%s current:%s total:%d", action, current, queue.size());
			synchronized (this) {
				setCpuAwake(true);
				notifyAll();
			}
		}
	}

	public class ExecutorThread extends Thread {
		
		public final ActionExecutor executor = ActionExecutor.this;
	
		/**
		 * The lock is the executor itself, the same monitor that post notifies.
		 */
		public Object lock = ActionExecutor.this;
		
		@Override
		public void run() {
			super.run();
			boolean isActive = true;
			Object action;
			while(isActive && !isInterrupted()) {
				action = null;
				synchronized (lock) {
					while((action=executor.queue.poll()) == null) {
						try {
							executor.setCpuAwake(false);
							lock.wait();
						} catch (InterruptedException e) {
							// Sets the interrupt flag again, since wait cleared it, so the check
							// below ends the loop.
							interrupt();
							break;
						}
					}
				}
				isActive = !isInterrupted();
				if(isActive) {
					executor.current = action;
					// execute runs outside the lock, so posts are not blocked by a long action.
					executor.execute(action);
					executor.current = null;
				}
			}
		}
	}
	
}
