/*
 * Runs a search only for editor action 3, Android's EditorInfo.IME_ACTION_SEARCH, and returns true
 * to consume it; any other action returns false so default handling continues.
 */
package app.search;

import android.view.KeyEvent;
import android.widget.TextView;

public class SearchEditorListener implements TextView.OnEditorActionListener {
    public final SearchContactFragment fragment;

    public SearchEditorListener(SearchContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != 3) {
            return false;
        }
        SearchContactFragment.performSearch(this.fragment);
        return true;
    }
}
