/*
 * Runs each posted action by casting it to Runnable and calling run on the executor thread.
 */
package app.executor;

import android.content.Context;

public class RunnableExecutor extends WakeLockExecutor {
	
	public RunnableExecutor(Context context) {
		super(context);
	}

	@Override
	public void execute(Object action) {
		((Runnable)action).run();
	}

}
