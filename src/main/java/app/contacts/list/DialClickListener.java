/*
 * Click handler that turns the owner's footer text into a SipUri marked as user input and returns
 * it through the owner's returnContact with no contact.
 */
package app.contacts.list;

import android.view.View;

import com.jalvatra.sip.SipUri;

public class DialClickListener implements View.OnClickListener {

    public final ContactListFragment owner;

    public DialClickListener(ContactListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SipUri retUri = new SipUri(owner.footerView.getText(), "", owner.footerView.getText(), "");
        retUri.fromUserInput = true;
        owner.returnContact(retUri, null);
    }

}
