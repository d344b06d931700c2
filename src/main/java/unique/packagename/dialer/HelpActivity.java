/*
 * Shows a three-row list whose row position indexes PAGES. A row with no page opens
 * FeedbackActivity. The other rows open SimpleWebView on a fixed page, marked as a registered
 * user's view.
 */
package unique.packagename.dialer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cloudphone.xwebphone.R;

import app.base.BaseActivity;

/**
 * Help: send feedback (FeedbackActivity), and the terms of use and privacy policy pages in
 * SimpleWebView.
 */
public class HelpActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Entries must stay in the same order as the adapter's rows in onCreate; the null entry marks
     * the feedback row.
     */
    public static final String[] PAGES = {null,
            "https://www.dialer.example/mobile/terms.html",
            "https://www.dialer.example/mobile/privacy.html"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        // The row labels come from string resources in the order feedback, terms, privacy,
        // matching PAGES index by index.
        list.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, new CharSequence[]{
                getText(R.string.registration_feedback_sending), getText(R.string.help_terms), getText(R.string.help_privacy)}));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the tapped row, 0 to 2, so it indexes PAGES directly; a row added without a
        // matching PAGES entry would throw ArrayIndexOutOfBoundsException.
        if (PAGES[position] == null) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else {
            // The page address and the registered-user flag go to SimpleWebView as extras.
            startActivity(new Intent(this, SimpleWebView.class)
                    .putExtra(SimpleWebView.EXTRA_URI, PAGES[position])
                    .putExtra(SimpleWebView.EXTRA_REGISTERED_USER, true));
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.more_help);
    }
}
