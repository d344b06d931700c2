/*
 * Holds an intercepted phone number and defers acting on it until the SIP manager reports
 * registration. MSG_MAKE_CALL either proceeds at once when registered or subscribes a registration
 * listener, whose status change then sends MSG_MAKE_CALL_AFTER_REGISTRATION. Handling that second
 * message, a transport error, an unwanted status change or an exception in the first step each
 * call cancelPendingCall, which clears pendingNumber and unsubscribes the listener.
 */
package app.util3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.logging.AppLogger;
import app.sip.registration.AbstractSipManager;
import app.sip.registration.SipClient;
import app.util.StringHelpers;
import unique.packagename.sip.SipManager;

public class NativeActionInterceptor {

    /**
     * Intent action strings for placing or dialing calls.
     */
    public static final String[] CALL_ACTIONS = new String[]{"android.intent.action.CALL_PRIVILEGED",
            "android.intent.action.CALL_DIAL", "android.intent.action.CALL",
            "android.intent.action.NEW_OUTGOING_CALL", "android.intent.action.DIAL"};
    /**
     * Shared by the handler and cancelPendingCall; null means no call is waiting.
     */
    public String pendingNumber;
    /**
     * A Handler built with no looper argument binds to the thread constructing this object; it
     * reads listener, declared later, only while handling a message, after construction has set
     * both fields.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case MSG_MAKE_CALL:
                    try {
                        String number = pendingNumber;
                        AppLogger.log.info("NativeActionInterceptHelper making call registration: " + number);
                        if (number != null) {
                            if (!((AbstractSipManager) SipManager.getInstance()).registered) {
                                AppLogger.log.info("NativeActionInterceptHelper waiting until register");
                                ((AbstractSipManager) SipManager.getInstance()).addListener(listener);
                                // Registration may complete between the first check and
                                // addListener, so checking again avoids waiting for a status
                                // change that already happened.
                                if (((AbstractSipManager) SipManager.getInstance()).registered) {
                                    handler.sendEmptyMessage(MSG_MAKE_CALL_AFTER_REGISTRATION);
                                }
                            } else {
                                handler.sendEmptyMessage(MSG_MAKE_CALL_AFTER_REGISTRATION);
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.log.error(StringHelpers.concatException("NativeActionInterceptHelper " + "Error while handling call interception: ", e));
                        cancelPendingCall(NativeActionInterceptor.this);
                    }
                    break;
                case MSG_MAKE_CALL_AFTER_REGISTRATION:
                    try {
                        AppLogger.log.info("NativeActionInterceptHelper making call after registration: " + pendingNumber);
                        if (pendingNumber != null) {
                            if (((AbstractSipManager) SipManager.getInstance()).registered) {
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.log.error(StringHelpers.concatException("NativeActionInterceptHelper " + "Error while handling call interception: ", e), e);
                    }
                    // Runs whether or not the checks passed, so each pending number gets this step
                    // at most once.
                    cancelPendingCall(NativeActionInterceptor.this);
                    break;
            }
        }
    };
    public SipClient.RegistrationListener listener = new SipClient.RegistrationListener() {
        @Override
        public void onUnregistered(SipClient agent) {
        }

        @Override
        public void onTransportError(SipClient agent) {
            AppLogger.log.info("NativeActionInterceptHelper registration failed, intercepted call cancelled");
            cancelPendingCall(NativeActionInterceptor.this);
        }

        @Override
        public void onStatusChanged(SipClient agent, int status, int oldStatus, String message) {
            // Only a move into 200 proceeds: 200 after 100 sends the message, while 200 after 200
            // or any other status cancels the wait.
            if (status == 200 && oldStatus != 200) {
                NativeActionInterceptor.this.handler.sendEmptyMessage(MSG_MAKE_CALL_AFTER_REGISTRATION);
            } else {
                AppLogger.log.info("NativeActionInterceptHelper registration failed, intercepted call cancelled");
                cancelPendingCall(NativeActionInterceptor.this);
            }
        }

        @Override
        public void onRegistered(SipClient agent) {
        }

        @Override
        public void onRegistering(SipClient agent) {
        }

        @Override
        public void onClosed(SipClient agent) {
        }
    };

    /**
     * Message what codes for the two steps.
     */
    private static final int MSG_MAKE_CALL = 7;
    private static final int MSG_MAKE_CALL_AFTER_REGISTRATION = 8;

    public NativeActionInterceptor(Context context) {
    }

    /**
     * Static and given the instance explicitly, so the inner handler and listener call it with
     * NativeActionInterceptor.this.
     */
    public static void cancelPendingCall(NativeActionInterceptor interceptor) {
        interceptor.pendingNumber = null;
        ((AbstractSipManager) SipManager.getInstance()).removeListener(interceptor.listener);
    }
}
