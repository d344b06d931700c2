/*
 * Click handler for the search button; it calls SearchContactFragment.performSearch, the same
 * entry point the keyboard search action uses.
 */
package app.search;

import android.view.View;

public class SearchButtonListener implements View.OnClickListener {
    public final SearchContactFragment fragment;

    public SearchButtonListener(SearchContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SearchContactFragment.performSearch(this.fragment);
    }
}
