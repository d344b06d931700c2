/*
 * Toggles the read label of one message info row and keeps the delivered label in step with it.
 */
package app.messages.info;

import android.view.View;

import com.cloudphone.xwebphone.R;

public class ReadLabelToggleListener implements View.OnClickListener {
    public final MessageInfoFragment2 fragment;
    public final View view;

    public ReadLabelToggleListener(MessageInfoFragment2 messageInfoFragment2, View listItem) {
        fragment = messageInfoFragment2;
        view = listItem;
    }

    @Override
    public void onClick(View view) {
        // A visible read label hides both labels; otherwise both read and delivered are shown
        // through the fragment. The check uses the captured row, not the clicked view.
        if(this.view.findViewById(R.id.message_info_gc_read_label).getVisibility() == View.VISIBLE) {
            fragment.setDeliveredVisible(this.view, false);
            this.view.findViewById(R.id.message_info_gc_read_label).setVisibility(View.GONE);
        }
        else {
            fragment.setReadVisible(this.view, true);
            fragment.setDeliveredVisible(this.view, true);
        }
    }
}
