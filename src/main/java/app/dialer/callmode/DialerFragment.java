/*
 * Base dialer fragment that keeps a listener registered with the shared SIP manager and routes
 * outgoing calls. onCreate adds callListener and onDestroy removes it; both casts assume
 * SipManager.getInstance() returns an AbstractSipManager. onViewCreated reads the host activity's
 * intent to set get-number mode. placeCall then does one of three things: it hands native numbers
 * to the application's native call, starts nothing in get-number mode, or builds a SIP URI and
 * starts CallActivity.
 */
package app.dialer.callmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvatra.sip.SipUri;

import app.base.TrackedFragment;
import app.account2.SettingsManagerImpl;
import app.dialog.PhoneNumberParser;
import app.logging.AppLogger;
import app.sip.registration.AbstractSipManager;
import app.sip.registration.SipClient;
import app.util.StringHelpers;
import unique.packagename.VippieApplication;
import unique.packagename.calling.CallActivity;
import unique.packagename.sip.SipManager;

/**
 * 底层拨号页面
 *     Abstract dialer page 
 */
public abstract class DialerFragment extends TrackedFragment {

    public SipClient sipClient;
    public SipClient.RegistrationListener callListener = new SipClient.RegistrationListener() {
		@Override
		public void onUnregistered(SipClient client) {
		}

		@Override
		public void onTransportError(SipClient client) {
		}

		@Override
		public void onStatusChanged(SipClient client, int codeClass, int codeNumber, String reason) {
		}

		@Override
		public void onRegistered(SipClient client) {
		}

		@Override
		public void onRegistering(SipClient client) {
		}

		@Override
		public void onClosed(SipClient client) {
		}
	};
    /**
     * True when the launching intent's action is ACTION_GET_NUMBER; in that mode placeCall starts
     * no SIP call.
     */
    public boolean getNumberMode;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        sipClient = SipManager.getInstance();
		((AbstractSipManager) sipClient).addListener(callListener);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        ((AbstractSipManager) sipClient).removeListener(callListener);
    }

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();
		// Only an intent with an action resets the flag; with a null action the previous value
		// (false by default) is kept.
		if (intent.getAction() != null) {
			getNumberMode = false;
			if (intent.getAction().equals("ACTION_GET_NUMBER")) {
				AppLogger.log.info("Dialer.onNewIntent: GetNumberMode = true");
				getNumberMode = true;
			}
		}
		
        super.onViewCreated(v, savedInstanceState);
    }
    
    /**
     * Сделать вызов
     * */
    public final void placeCall(String number, String orignNumber) {
		// Native numbers skip both the get-number check and SIP.
		if(NativeNumbers.isNativeNumber(number)) {
			VippieApplication.nativeCall(getActivity(), number);
			return;
		}
		SettingsManagerImpl.getInstance();
		AppLogger.log.debug("Call thru state: false");
		if(!getNumberMode) {
			String uname = "";         			//Пользователь которому надо позвонить
	    	if(PhoneNumberParser.isPhoneNumber(number)) {
	    		uname = StringHelpers.concatTwoStrings(number,"");
	    	} else uname = number;
			// The URI combines the possibly adjusted number with the original unformatted number,
			// and is marked paid before it is formatted.
			SipUri sipUri = new SipUri(uname,"",orignNumber,"");
			sipUri.paid=true;
			CallActivity.startCall(getActivity(),sipUri.getFormattedUri(),null);
		}
    }

}
