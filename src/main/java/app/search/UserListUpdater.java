package app.search;

import java.util.ArrayList;

import app.logging.AppLogger;

public class UserListUpdater implements Runnable {
    public final SearchContactFragment fragment;
    public final ArrayList users;

    public UserListUpdater(SearchContactFragment fragment2, ArrayList arrayList) {
        this.fragment = fragment2;
        this.users = arrayList;
    }

    @Override
    public void run() {
        StringBuilder sb = new StringBuilder("SearchContactFragment showUserList() found list size: ");
        sb.append(this.users.size());
        String sb2 = sb.toString();

        AppLogger.log.debug(sb2);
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
