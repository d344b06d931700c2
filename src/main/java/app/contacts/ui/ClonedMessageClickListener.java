/*
 * Opens the messages screen for a row's number forced into GSM mode; NumberListAdapter attaches it
 * to the international SMS row.
 */
package app.contacts.ui;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.jalvatra.contacts.Phone;

import unique.packagename.messages.MessagesFragmentActivity;

public class ClonedMessageClickListener implements View.OnClickListener {
    public final NumberListAdapter adapter;

    public final Phone phone;

    public ClonedMessageClickListener(NumberListAdapter adapter, Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        try {
            // Works on a copy, so the isGsm flag is set on the clone rather than on the Phone
            // shared with the row's other listeners; if cloning is refused, the tap only logs an
            // error.
            Phone clone = (Phone) this.phone.clone();
            clone.isGsm = true;
            Activity activity = this.adapter.activity;
            activity.startActivity(MessagesFragmentActivity.createIntent(activity, clone, this.adapter.contact));
        } catch (CloneNotSupportedException e) {
            Log.e("NumberListAdapter", "Cannot clone object");
        }
    }
}
