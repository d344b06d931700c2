/*
 * Starts a voice call for one number row. A found user is called over SIP, using a URI built from
 * its login and phone number. For a contact, a GSM number goes to the dialer; any other number
 * first tries an in-app call and launches the call intent when that attempt reports failure.
 */
package app.contacts.ui;

import android.app.Activity;
import android.view.View;

import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.SipUri;

import unique.packagename.calling.CallActivity;
import unique.packagename.features.search.FoundUser;

public class CallClickListener implements View.OnClickListener {
    public final NumberListAdapter adapter;

    public final Phone phone;

    public CallClickListener(NumberListAdapter adapter, Phone phone) {
        this.adapter = adapter;
        this.phone = phone;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.foundUser != null) {
            FoundUser foundUser = this.adapter.foundUser;
            // Only the login and phone number parts are filled; the false argument asks for a
            // voice call, where the video listener passes true.
            SipUri uri = new SipUri(foundUser.login, "", foundUser.phoneNumber, "");
            CallActivity.startCall(this.adapter.activity, uri.getFormattedUri(), this.adapter.contact, false);
        } else {
            Activity activity = this.adapter.activity;
            Phone phone = this.phone;
            Class<? extends CallActivity> callActivityClass = CallActivity.activityClass;
            if (phone.isGsm) {
                CallActivity.dial(activity, phone.getFormattedUri(), null);
            } else if (!CallActivity.tryStartCall(activity, null, phone)) {
                activity.startActivity(CallActivity.createCallIntent(activity, phone.getFormattedUri(), null, false));
            }
        }
    }
}
