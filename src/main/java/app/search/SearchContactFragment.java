/*
 * Fragment screen for finding users by free text, email or phone number. onCreateView inflates the
 * layout, wires the search box, button and result list to their listeners, and builds a
 * SearchPresenter whose callbacks point back at this fragment. Those fields must exist before
 * performSearch or postUserList run. performSearch checks the query, clears old rows and starts
 * the presenter's search, while postUserList carries results back to the view through the handler.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import java.util.ArrayList;

import app.base.TrackedFragment;

public class SearchContactFragment extends TrackedFragment {
    public UserListAdapter adapter;
    public SearchPresenter presenter;
    public EditText searchBox;
    public ListView resultsList;
    public TextView searchButton;
    /**
     * Created with the fragment and bound to the looper of the thread that constructs it; results
     * from background threads are posted here before they touch any view.
     */
    public Handler handler = new Handler();

    public static void postUserList(SearchContactFragment fragment, ArrayList foundUsers) {
        fragment.handler.post(new UserListUpdater(fragment, foundUsers));
    }

    public static void performSearch(SearchContactFragment fragment) {
        String query = fragment.searchBox.getText().toString().toLowerCase();
        // Queries shorter than three characters after lower-casing show a toast and start no
        // search; e.g. "ab" is rejected and "abc" is sent.
        if (TextUtils.isEmpty(query) || query.length() < 3) {
            Toast.makeText(fragment.getActivity(), R.string.add_min_char, Toast.LENGTH_LONG).show();
            return;
        }
        fragment.searchBox.clearFocus();
        ((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(fragment.searchBox.getWindowToken(), 0);
        // Old rows are cleared before the new request so they don't stay on screen while it runs;
        // users stays null until the first non-empty result is posted.
        UserListAdapter adapter = fragment.adapter;
        if (adapter.users != null) {
            adapter.users.clear();
            adapter.notifyDataSetChanged();
        }
        fragment.presenter.search(query);
    }

    @Override
    public String getTitle(Context context) {
        return getString(R.string.add_contact_search_tab);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_contact_fragment, container, false);
        this.searchBox = (EditText) view.findViewById(R.id.add_contact_search_box);
        this.searchBox.setOnEditorActionListener(new SearchEditorListener(this));
        ((TextView) view.findViewById(R.id.search_text)).setText(getString(R.string.add_contact_search_description, new Object[]{"Talkvane"}));
        this.adapter = new UserListAdapter(getActivity(), 1);
        this.resultsList = (ListView) view.findViewById(R.id.search_results_list);
        this.resultsList.setAdapter(this.adapter);
        this.resultsList.setOnItemClickListener(new SearchResultClickListener(this));
        this.searchButton = (TextView) view.findViewById(R.id.add_contact_search_button);
        this.searchButton.setOnClickListener(new SearchButtonListener(this));
        // Each presenter starts its own looper thread, which onDestroyView quits.
        this.presenter = new SearchPresenter(new SearchCallbacks(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next onCreateView starts a new presenter, so this view's looper thread ends here.
        presenter.handler.getLooper().quit();
    }
}
