/*
 * Receives a resolved display name for a number and shows it in a text view, prefixed with a
 * tilde.
 */
package app.messages.info;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.threads.UnknownNumbers;

public class LabelTextCallback implements UnknownNumbers.Callback {
    public final TextView view;

    public LabelTextCallback(MessageInfoFragment2 messageInfoFragment2, TextView textView) {
        view = textView;
    }

    @Override
    public void accept(String number, String displayName) {
        // An empty or null name leaves the view's text and visibility unchanged; for example,
        // "Ann" is shown as "~ Ann".
        if (!TextUtils.isEmpty(displayName)) {
            view.setText("~ " + displayName);
            view.setVisibility(View.VISIBLE);
        }
    }
}
