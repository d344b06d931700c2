/*
 * List scroll listener that asks the messages fragment to load more events whenever the top row of
 * the list is visible.
 */
package app.events.ui;

import android.widget.AbsListView;

public class LoadMoreScrollListener implements AbsListView.OnScrollListener {
    public final BaseMessagesFragment owner;

    public LoadMoreScrollListener(BaseMessagesFragment baseMessagesFragment) {
        owner = baseMessagesFragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {

    }

    @Override
    public void onScroll(AbsListView view, int first, int count, int total) {
        // onScroll fires repeatedly, so each callback with the first row at 0 calls loadMoreEvents
        // again; repeats are not filtered here.
        if (first == 0) {
            BaseMessagesFragment.loadMoreEvents(owner);
        }
    }
}
