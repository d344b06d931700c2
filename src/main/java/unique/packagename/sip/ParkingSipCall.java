/*
 * Models a parking call that places its SIP call only when accept is called. The constructor sets
 * state 3 and starts a 30-second timer that ends the call unless accept cancels the timer first.
 * If SipManager2 already has an account id, accept dials at once through startParking. Otherwise
 * it attaches a ParkingReadyListener to the SipManager singleton, passing it this call, the video
 * flag and the target URI. end detaches that listener, ends the call and cancels the timer, and
 * parceling adds parkingUser after the SipCall fields.
 */
package unique.packagename.sip;

import android.os.Parcel;
import android.os.Parcelable;

import app.sip.SipException;
import app.sip.SipManager2;
import o.a.sip.ParkingReadyListener;

import com.jalvatra.calling.SipCall;
import com.jalvatra.contacts.Contact;
import com.jalvatra.sip.SipUri;

import app.device.CommonUtils;

import app.logging.AppLogger;
import app.sip.registration.AbstractSipManager;
import app.sip.registration.SipClient;

import java.util.Timer;
import java.util.TimerTask;

public class ParkingSipCall extends SipCall {

	public String parkingUser;
	public SipClient.RegistrationListener registeredListener;
    public Timer timeoutTimer;

	public ParkingSipCall(final SipUri remoteContact, Contact displayContact, int callType, String parkingDomain, boolean videoCall)
	{
		// The id starts at -1, and startParking replaces it with whatever value the stack returns.
		super(-1, remoteContact, displayContact, callType, videoCall);
		parkingUser = parkingDomain;
        setState(3);

        // Ends the parking call if it is not accepted within 30 s
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new ParkingTimeoutTask(), 30*1000);
	}

    @Override
    public int getReplacesId() {
        return -1;
    }

    @Override
    public int accept(boolean videoCall) {
        // The timer is cancelled before dialing so the timeout cannot end a call that is being set
        // up, and the null lets end skip the cancel.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        AppLogger.log.debug("ParkingSipCall accept. Make parking call to:" + this.uri.toUriString());
		// Dials the fixed user 9999 on the same domain, port, address and transport as this call's
		// own URI.
		SipUri parkingContact = new SipUri("9999", this.uri.domain, this.uri.port, this.uri.address, this.uri.transport);
		// An account id of 0 or more dials now, while -1 defers dialing to the listener.
		boolean sipAccountActivated = SipManager2.accountId > -1;
		int ret = -1;
		if(sipAccountActivated)
		{
            AppLogger.log.debug("ParkingSipCall pjsip stack is ready, calling parking now");
			ret = startParking(videoCall, parkingContact);
		}
		else
		{
            AppLogger.log.debug("ParkingSipCall pjsip stack is not ready, registering callback");
	        registeredListener = new ParkingReadyListener(this, videoCall, parkingContact);
	    	SipClient sipClient = SipManager.getInstance();
	    	((AbstractSipManager) sipClient).addListener(registeredListener);
		}

        // The deferred path returns -1, the same value startParking gives when the stack throws.
        return ret;
    }
    
    /**
     * The stack's result becomes this call's id; a SipException is logged and leaves both the id
     * and the return value at -1.
     */
    public final int startParking(boolean videoCall, SipUri parkingContact)
    {
    	int ret = -1;
    	try {
    		ret = SipManager2.makeCallToParking(parkingContact, videoCall, parkingUser);
    	} catch (SipException e) {
    		AppLogger.log.logException(e);
    	}
        id = ret;

    	return ret;
    }

    @Override
    public void end() {
    	unregisterListener();

        super.end();

        AppLogger.log.debug("ParkingSipCall end");

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    public final void unregisterListener(){
    	// Only the deferred path of accept sets registeredListener, so this does nothing for calls
    	// that dialed at once.
    	if(registeredListener != null)
    	{
    		SipClient sipClient = SipManager.getInstance();
    		((AbstractSipManager) sipClient).removeListener(registeredListener);
    		AppLogger.log.verbose("ParkingSipCall unregistering listener");
    	}
	}

	@Override
	public String toString() {
		return "Parking" + super.toString();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must stay in step with the Parcel constructor, which reads parkingUser right after the
        // SipCall state.
        dest.writeString(parkingUser);
    }

    /**
     * A restored call gets no timeout timer and no listener.
     */
    public ParkingSipCall(Parcel in) {
		super(in);
        parkingUser = in.readString();
	}

	public static final Parcelable.Creator<ParkingSipCall> CREATOR = new Parcelable.Creator<ParkingSipCall>() {

		@Override
		public ParkingSipCall createFromParcel(final Parcel source) {
			return new ParkingSipCall(source);
		}

		@Override
		public ParkingSipCall[] newArray(final int size) {
			return new ParkingSipCall[size];
		}

	};

    /**
     * Inner class so that run can reach this call's end, which it hands to the session manager's
     * executor instead of calling it on the Timer thread.
     */
    public class ParkingTimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            CommonUtils.getSessionManager().execute(new Runnable() {
                @Override
                public void run() {
                    end();
                }
            });
        }
    }
}
