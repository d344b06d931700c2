/*
 * Click handler for the call icon on phone-number entries: starts a non-video call to the dialog's
 * SIP URI and contact, then finishes the host activity.
 */
package app.contactdetails;

import android.view.View;

import unique.packagename.calling.CallActivity;

public class ContactDetailsCallListener implements View.OnClickListener {
    public final ContactDetailsDialogFragment fragment;

    public ContactDetailsCallListener(ContactDetailsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        CallActivity.startCall(fragment.getActivity(), fragment.sipUri, fragment.contact, false);
        fragment.getActivity().finish();
    }
}
