/*
 * Waits for a SIP client callback before starting a parking call. When onClosed fires, which the
 * log describes as the stack and accounts being ready, it passes a task to the session manager's
 * execute method. That task calls ParkingSipCall.startParking with the stored keep-alive flag and
 * URI, then calls its unregisterListener. The remaining registration callbacks are ignored.
 */
package o.a.sip;

import com.jalvatra.sip.SipUri;

import app.logging.AppLogger;
import app.sip.registration.SipClient;

import unique.packagename.sip.ParkingSipCall;
import app.device.CommonUtils;

public class ParkingReadyListener implements SipClient.RegistrationListener
{

    public final ParkingSipCall parkingCall;
    public final boolean keepAlive;
    public final SipUri parkingUri;


    public ParkingReadyListener(ParkingSipCall parkingCall, boolean keepAlive, SipUri parkingUri){
        this.parkingCall = parkingCall;
        this.keepAlive = keepAlive;
        this.parkingUri = parkingUri;
    }

    @Override
    public void onClosed(SipClient client) {
        AppLogger.log.info("ParkingSipCall pjsip stack and accounts ready, make parking call");
        // The parking call is started from the session manager's execute method rather than
        // directly on the thread that delivers this callback.
        CommonUtils.getSessionManager().execute(new Runnable() {
            @Override
            public void run() {
                parkingCall.startParking(keepAlive, parkingUri);
                parkingCall.unregisterListener();
            }
        });
    }

    @Override public void onRegistering(SipClient client) {}
    @Override public void onStatusChanged(SipClient client, int status, int code, String reason) {}
    @Override public void onTransportError(SipClient client) {}
    @Override public void onRegistered(SipClient client) {}
    @Override public void onUnregistered(SipClient client) {}
}
