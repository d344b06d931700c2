/*
 * Posts runnables to a handler only while the wrapped fragment is added, logging an error and
 * returning false otherwise.
 */
package app.util3;

import android.os.Handler;

import androidx.fragment.app.Fragment;

import app.base.TrackedFragment;
import app.logging.AppLogger;

public class FragmentCallbackPoster {
    public TrackedFragment fragment;
    public Handler handler;

    public FragmentCallbackPoster(TrackedFragment fragment) {
        // The no-argument Handler binds to the looper of the constructing thread, so posted
        // runnables run there.
        this.handler = new Handler();
        this.fragment = fragment;
    }

    public boolean postIfAttached(Runnable runnable, String taskName) {
        boolean attached = true;
        Fragment fragment = this.fragment;
        if (!fragment.isAdded()) {
            attached = false;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Can't perform callback action ");
            stringBuilder.append(taskName);
            stringBuilder.append(", fragment ");
            stringBuilder.append(fragment.getClass().getName());
            stringBuilder.append(" not added/attached to view");
            AppLogger.log.error(stringBuilder.toString());
        }
        if (attached) {
            // Attachment is checked only at post time, and the runnable still runs if the fragment
            // detaches before dispatch; the result is Handler.post's.
            return this.handler.post(runnable);
        }
        return false;
    }
}
