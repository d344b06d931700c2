/*
 * Shows SIP registration state on an ImageView. registrationListener receives client callbacks and
 * posts IconRefreshRunnable or IconOfflineRunnable to handler. Those runnables call refreshStatus
 * or updateStatus on the thread that built this controller. refreshStatus reads the registered and
 * registering flags of the SipManager instance taken in the constructor.
 */
package app.dialer.callmode;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.cloudphone.xwebphone.R;

import app.profile.ProfileManager;
import app.sip.registration.AbstractSipManager;
import app.sip.registration.SipClient;

import unique.packagename.sip.SipManager;

public class RegistrationIconController {

    public ImageView presenceIcon;
    public SipClient account;

    /**
     * Created with the no-argument constructor, so it is bound to the constructing thread's
     * looper, and posted icon updates run there.
     */
    public Handler handler = new Handler();

    public RegistrationIconController(ImageView presenceIcon) {
        this.account = SipManager.getInstance();
        this.presenceIcon = presenceIcon;
    }

    /**
     * Status values are string resource ids used as keys. Registered shows the current profile's
     * presence icon, while not-registered and trying-to-register both show the offline drawable.
     * Any other value only makes the icon visible.
     */
    public void updateStatus(int status) {
        presenceIcon.setVisibility(View.VISIBLE);
        switch (status) {
            case R.string.account_not_registered:
                presenceIcon.setImageResource(R.drawable.presence_offline);
                break;
            case R.string.account_registered:
                presenceIcon.setImageResource(ProfileManager.getPresenceIcon(ProfileManager.getCurrentProfile().getPresenceStatus()));
                break;
            case R.string.account_trying_register:
                presenceIcon.setImageResource(R.drawable.presence_offline);
                break;
        }
    }

    /**
     * Registered takes precedence over registering; with neither flag set the icon shows offline.
     */
    public void refreshStatus() {
        AbstractSipManager sipManager = (AbstractSipManager) account;
        if (sipManager.registered) {
            updateStatus(R.string.account_registered);
        } else if (sipManager.registering) {
            updateStatus(R.string.account_trying_register);
        } else {
            updateStatus(R.string.account_not_registered);
        }
    }

    /**
     * Nothing in this class registers it with a client. Each update is posted rather than done
     * inside the callback, and is skipped while presenceIcon is null.
     */
    public SipClient.RegistrationListener registrationListener = new SipClient.RegistrationListener() {
        @Override
        public void onRegistered(SipClient account) {
            if (presenceIcon != null) {
                handler.post(new IconRefreshRunnable(RegistrationIconController.this));
            }
        }

        @Override
        public void onStatusChanged(SipClient account, int statusCode, int connectionErrorStatus, String statusText) {
            if (presenceIcon != null) {
                handler.post(new IconRefreshRunnable(RegistrationIconController.this));
            }
        }

        @Override
        public void onUnregistered(SipClient account) {
            if (presenceIcon != null) {
                handler.post(new IconOfflineRunnable(RegistrationIconController.this));
            }
        }

        @Override
        public void onClosed(SipClient account) {
            //NOT NEEDED HERE
        }

        @Override
        public void onRegistering(SipClient account) {
            //NOT NEEDED HERE
        }

        @Override
        public void onTransportError(SipClient account) {
            //NOT NEEDED HERE
        }
    };
}
