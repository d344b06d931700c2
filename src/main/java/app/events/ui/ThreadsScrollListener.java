/*
 * Pauses image loading while the threads list scrolls, through the superclass, and also moves the
 * fragment's floating button container. When scrolling stops the container animates to
 * translationX 0 over the short animation time, and any other state animates it to translationX
 * 1000 over the medium time.
 */
package app.events.ui;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class ThreadsScrollListener extends PauseOnScrollListener {

    public final MsgThreadsFragment fragment;

    public ThreadsScrollListener(MsgThreadsFragment fragment, ImageLoader
            imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        super(imageLoader, pauseOnScroll, pauseOnFling);
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The superclass call comes first so image loading still pauses and resumes with
        // scrolling.
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == SCROLL_STATE_IDLE) {
            fragment.fabContainer.animate()
                    .translationXBy(1000)
                    .translationX(0)
                    .setDuration(fragment.getResources().getInteger(android.R.integer.config_shortAnimTime));

        } else {
            fragment.fabContainer.animate()
                    .translationXBy(0)
                    .translationX(1000)
                    .setDuration(fragment.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }
    }
}
