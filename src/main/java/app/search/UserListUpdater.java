/*
 * Runnable posted to the fragment's handler that applies one search result list to the screen. It
 * logs the size, hides the list when the result is empty, and otherwise shows the list, makes the
 * given list the adapter's data and refreshes it.
 */
package app.search;

import android.view.View;

import java.util.ArrayList;

import app.logging.AppLogger;

public class UserListUpdater implements Runnable {
    public final SearchContactFragment fragment;
    public final ArrayList users;

    public UserListUpdater(SearchContactFragment fragment, ArrayList users) {
        this.fragment = fragment;
        this.users = users;
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder("SearchContactFragment showUserList() found list size: ");
        sb.append(this.users.size());

        AppLogger.log.debug(sb.toString());
        // An empty result hides the list instead of showing zero rows.
        if (this.users.size() < 1) {
            this.fragment.resultsList.setVisibility(View.GONE);
            return;
        }
        this.fragment.resultsList.setVisibility(View.VISIBLE);
        UserListAdapter adapter = this.fragment.adapter;
        // The adapter holds this same list object, so the clear in performSearch empties the list
        // the task produced.
        adapter.users = this.users;
        adapter.notifyDataSetChanged();
    }
}
