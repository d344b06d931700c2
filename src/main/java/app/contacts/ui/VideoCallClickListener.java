/*
 * Starts a video call for a row. The target is a SIP URI built from the found user's login and
 * phone number or, without a found user, the row's Phone itself, used here as a SipUri.
 */
package app.contacts.ui;

import android.view.View;

import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;
import unique.packagename.features.search.FoundUser;

public class VideoCallClickListener implements View.OnClickListener {
    public final NumberListAdapter adapter;

    public final Phone phone;

    public VideoCallClickListener(NumberListAdapter adapter, Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        SipUri uri;
        if (this.adapter.foundUser != null) {
            FoundUser foundUser = this.adapter.foundUser;
            uri = new SipUri(foundUser.login, "", foundUser.phoneNumber, "");
        } else {
            uri = this.phone;
        }
        String data = "Call video on:" + uri;
        // The true argument asks for video; the voice listener passes false.
        CallActivity.startCall(this.adapter.activity, uri.getFormattedUri(), this.adapter.contact, true);
    }
}
