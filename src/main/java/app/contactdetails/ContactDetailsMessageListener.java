/*
 * Click handler for the message icon on phone-number entries. It builds the messages-screen intent
 * for the dialog's SIP URI and contact, starts it from the fragment's context, then finishes the
 * host activity.
 */
package app.contactdetails;

import android.content.Intent;
import android.view.View;

import unique.packagename.messages.MessagesFragmentActivity;

public class ContactDetailsMessageListener implements View.OnClickListener {
    public final ContactDetailsDialogFragment fragment;

    public ContactDetailsMessageListener(ContactDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = MessagesFragmentActivity.createIntent(
                fragment.getContext(), fragment.sipUri, fragment.contact);
        fragment.getContext().startActivity(intent);
        fragment.getActivity().finish();
    }
}
