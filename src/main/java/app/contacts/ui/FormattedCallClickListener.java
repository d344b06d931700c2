/*
 * Dials a row's number from the international call row, using a SIP URI formatted from the Phone.
 */
package app.contacts.ui;

import android.view.View;

import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipFormattedUri;

import unique.packagename.calling.CallActivity;

public class FormattedCallClickListener implements View.OnClickListener {
    public final NumberListAdapter adapter;

    public final Phone phone;

    public FormattedCallClickListener(NumberListAdapter adapter, Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        Phone phone = this.phone;
        // Writes the formatted URI back onto the shared Phone, so any later reader of formattedUri
        // sees this value.
        phone.formattedUri = SipFormattedUri.fromSipUri(phone, true);
        CallActivity.dial(this.adapter.activity, phone.formattedUri, this.adapter.contact);
    }
}
