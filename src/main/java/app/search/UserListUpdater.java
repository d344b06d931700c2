package app.search;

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
        // An empty result hides the list instead of showing zero rows. 8 is View.GONE and 0 is
        // View.VISIBLE.
        if (this.users.size() < 1) {
            this.fragment.resultsList.setVisibility(8);
            return;
        }
        this.fragment.resultsList.setVisibility(0);
        UserListAdapter adapter = this.fragment.adapter;
        // This swaps the list reference, so a later clear in performSearch empties this same list.
        adapter.users = this.users;
        adapter.notifyDataSetChanged();
    }
}
