/*
 * Holds SIP registration state and passes results to listeners. handleRegistrationResult is the
 * main path: it sets registered from the status code, saves a was-registered flag on success, and
 * reports the new and previous codes to each listener. It then restarts the transport on a 408, or
 * opens a dialog activity on a 403.
 */
package app.sip.registration;

import android.content.Intent;
import android.util.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import app.logging.AppLogger;

import app.account2.SettingsManagerImpl;

import unique.packagename.VippieApplication;
import unique.packagename.features.DialogReceiver;

public abstract class AbstractSipManager implements SipClient {
    /**
     * Code from the previous result, passed to listeners as previousStatus before it is
     * overwritten.
     */
    public int lastStatusCode;
    public boolean registered = false;
    /**
     * Iteration uses a snapshot, so a listener may add or remove listeners inside a callback, and
     * a listener added twice is kept once.
     */
    public CopyOnWriteArraySet<SipClient.RegistrationListener> listeners = new CopyOnWriteArraySet<RegistrationListener>();
    public boolean registering;

    public void startTransport() throws SipClient.TransportException {
        this.registering = false;
    }

    public void notifyListeners() {
        Iterator<SipClient.RegistrationListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onRegistered(this);
        }
    }

    public void reportStatus(int statusCode) {
        handleRegistrationResult(statusCode, null);
    }

    public void handleRegistrationResult(int statusCode, String reason) {
        String.format("onRegistrationResult: %d |Extra info: %s, last status: %d ", Integer.valueOf(statusCode), reason, Integer.valueOf(this.lastStatusCode));
        this.registering = false;
        boolean wasRegistered = false;
        // Only 200 counts as registered; every other code clears registered.
        if (statusCode == 200) {
            wasRegistered = true;
        }
        this.registered = wasRegistered;
        if (this.registered) {
            SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
            // The flag is saved only when setBoolean reports success; otherwise a warning is
            // logged and nothing is written.
            if (sm.settingsStore.setBoolean("settings_key_was_registered", true)) {
                sm.settingsStore.saveSettings();
                AppLogger.log.verbose(String.format("wasRegistered changed to: %b", true));
            } else {
                AppLogger.log.warn("Couldn't save wasRegistered value in settings");
            }
        }
        // Listeners run before lastStatusCode is updated, so a 408 after a 200 arrives as
        // newStatus 408 and previousStatus 200.
        Iterator<SipClient.RegistrationListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onStatusChanged(this, statusCode, this.lastStatusCode, reason);
        }
        this.lastStatusCode = statusCode;
        if (statusCode == 408) {
            try {
                // The base startTransport only clears registering; a failure from an overriding
                // version is logged and not rethrown.
                startTransport();
            } catch (SipClient.TransportException e) {
                Log.e("AbstractSipManager", "cannot restart transport");
            }
        } else if (statusCode == 403) {
            Intent intent = new Intent(VippieApplication.appContext, DialogReceiver.class);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VippieApplication.appContext.startActivity(intent);
        }
    }

    public void addListener(SipClient.RegistrationListener listener) {
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(SipClient.RegistrationListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }
}
