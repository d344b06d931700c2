/*
 * Toggles the delivered label inside one message info row: a visible label is hidden directly, and
 * a hidden one is shown through the fragment.
 */
package app.messages.info;

import android.view.View;

import com.cloudphone.xwebphone.R;

public class DeliveredLabelToggleListener implements View.OnClickListener {
    public final MessageInfoFragment2 fragment;
    public final View view;

    public DeliveredLabelToggleListener(MessageInfoFragment2 messageInfoFragment2, View item) {
        fragment = messageInfoFragment2;
        view = item;
    }

    @Override
    public void onClick(View view) {
        // The check uses the row captured at construction, not the clicked view passed in.
        if(this.view.findViewById(R.id.message_info_gc_delivered_label).getVisibility() == View.VISIBLE) {
            this.view.findViewById(R.id.message_info_gc_delivered_label).setVisibility(View.GONE);
        }
        else {
            // Showing goes through the fragment, while hiding above sets the label's visibility
            // directly.
            fragment.setDeliveredVisible(this.view, true);
        }
    }
}
