/*
 * Opens the messages screen for a row's number as given, passing the adapter's contact, which is
 * null on the found-user screen; ClonedMessageClickListener instead forces GSM mode.
 */
package app.contacts.ui;

import android.app.Activity;
import android.view.View;

import com.jalvatra.contacts.Phone;

import unique.packagename.messages.MessagesFragmentActivity;

public class MessageClickListener implements View.OnClickListener {
    public final NumberListAdapter adapter;

    public final Phone phone;

    public MessageClickListener(NumberListAdapter adapter, Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.adapter.activity;
        activity.startActivity(MessagesFragmentActivity.createIntent(activity, this.phone, this.adapter.contact));
    }
}
