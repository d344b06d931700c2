/*
 * Receives search results from SearchTask's background thread and forwards them to the fragment.
 * Every result callback, whatever the query type, posts its list through postUserList, so the list
 * view is changed on the fragment's handler and not on the calling thread. onUpdateView likewise
 * posts an adapter refresh after avatar downloads. onError only logs, leaving the list as
 * performSearch cleared it.
 */
package app.search;

import java.util.ArrayList;

import unique.packagename.features.search.FoundUser;

import app.logging.AppLogger;

public class SearchCallbacks implements SearchListener {
    public final SearchContactFragment fragment;

    public SearchCallbacks(SearchContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEmail(ArrayList<FoundUser> foundList) {
        AppLogger.log.debug("SearchContactFragment onEmail()");
        SearchContactFragment.postUserList(this.fragment, foundList);
    }

    @Override
    public void onError() {
        AppLogger.log.debug("SearchContactFragment onError()");
    }

    @Override
    public void onAllQueryUsersFound(ArrayList<FoundUser> foundUsers) {
        AppLogger.log.debug("SearchContactFragment onAllQueryUsersFound()");
        SearchContactFragment.postUserList(this.fragment, foundUsers);
    }

    @Override
    public void onVippieId(ArrayList<FoundUser> users) {
        AppLogger.log.debug("SearchContactFragment onVippieId()");
        SearchContactFragment.postUserList(this.fragment, users);
    }

    @Override
    public void onUpdateView() {
        AppLogger.log.debug("SearchContactFragment onUpdateView()");
        // Called from the presenter's looper thread after an avatar download, so the refresh is
        // posted to the fragment's handler instead of running here.
        this.fragment.handler.post(new Runnable() {
            public void run() {
                SearchCallbacks.this.fragment.adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onNumber(ArrayList<FoundUser> foundList) {
        AppLogger.log.debug("SearchContactFragment onNumber()");
        SearchContactFragment.postUserList(this.fragment, foundList);
    }
}
