/*
 * Binds the call model to the native SIP stack: each action forwards the call id to SipManager2,
 * SipServiceManager or PJSIPWrapper and turns their results into return codes or SipCallException.
 * For an outgoing call, make must run first, since it sets the id the other actions send; an
 * incoming call gets its id from the constructor. Local flags such as hold and video change around
 * these calls, and the contact travels with the call when it is parceled.
 */
package com.jalvatra.calling;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalvatra.contacts.Contact;
import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import app.logging.AppLogger;

import sip.service.SipServiceManager;
import app.sip.SipException;
import app.sip.SipManager2;

public class SipCall extends AbstractSipCall {

    /**
     * Lets Android rebuild a SipCall from a Parcel through the Parcel constructor below.
     */
    public static final Parcelable.Creator<SipCall> CREATOR = new Parcelable.Creator<SipCall>() {
        @Override
        public SipCall createFromParcel(Parcel in) {
            return new SipCall(in);
        }

        @Override
        public SipCall[] newArray(int size) {
            return new SipCall[size];
        }
    };
    /**
     * Contact with corresponding number of call.
     */
    public Contact contact;

    /**
     * The SipFormattedUri copies the paid flag from the given uri. Only outgoing calls (type 1)
     * start with video enabled when video was requested; incoming ones wait for accept.
     */
    public SipCall(int id, SipUri uri, Contact contact, int type, boolean isVideoRequested) {
        super(type);
        this.contact = contact;
        this.id = id;
        this.uri = new SipFormattedUri(uri, uri.paid);
        this.videoRequested = isVideoRequested;
        if (type == 1) {
            this.videoEnabled = isVideoRequested;
        }

    }

    /**
     * Answer a call in progress.
     * This method will send a 200 OK reply.
     *
     * @param accept_with_video True to accept with video support
     */
    @Override
    public int accept(boolean accept_with_video) {
        AppLogger.log.debug("SipCall accepting with video:" + accept_with_video + " call:" + this);
        int status = 0;
        // A disconnected call is left alone, and its id is returned.
        if (!isDisconnected()) {

            // accept with video?
            if (videoRequested && accept_with_video) {
                // Accepting with video also marks remote video enabled.
                videoEnabled = true;
                remoteVideoEnabled = true;
            }

            // Outgoing calls need no answer, so for them only the video flags above change and the
            // id is returned.
            if (isIncomingCall()) {
                if (!SipManager2.initialized) {
                    AppLogger.log.warn("PJSIPManager not inited - ignoring accept call");
                    status = -11;
                } else if (id >= 0) {
                    status = SipManager2.answerCall(id, 200, accept_with_video);
                } else {
                    AppLogger.log.warn("PJSIPManager answering call with id < 0 ignored");
                    status = -11;
                }
            }
        }
        // The result is -11 when the stack was not ready, the id was negative or answerCall itself
        // gave -11; otherwise it is the call id, so other answerCall statuses are not passed on.
        return (status == -11 ? status : id);
    }

    /**
     * Terminate the call.
     */
    @Override
    public void end() {
        AppLogger.log.debug("SipCall ending " + this.toString());
        // An incoming call that is neither confirmed nor disconnected is rejected; every other
        // case is hung up.
        if (isIncomingCall() && (!isDisconnected() && !isConfirmed())) {
            SipServiceManager.rejectCall(id);
        } else {
           // 6 = DISCONNECTED, 5 = CONFIRMED
           setState(6);
           onStateChanged(5, state);
           try {
                SipManager2.hangupCall(id);
            } catch (SipException e) {
                AppLogger.log.error(e);
            }
        }

    }

    /**
     * Make this call active.
     */
    @Override
    public int make() throws SipCallException {
        try {
            AppLogger.log.debug("SipCall making " + this.toString());

            try {
                // The stack's return value becomes the call id; a SipException is logged and
                // turned into id -1, which the check below reports as SipCallException.
                int res = SipManager2.makeCall(uri, false, videoRequested);
                id = res;
            } catch (SipException e) {
                AppLogger.log.error(e);
                id = -1;
            }
            AppLogger.log.info("SipCall - makeCall - assigned call id: " + id);
        } catch (Exception e) {
            throw new SipCallException(e);
        }
        if (id < 0) {
            throw new SipCallException("PJSipCall: id < 0");
        }
        return id;
    }

    /**
     * @return contact of this call
     */
    @Override
    public Contact getContact() {
        return contact;
    }

    /**
     * Reinvite with video
     */
    @Override
    public int reinvite() {
        int result = 0;
        // Returns 1 only when the stack is ready and setCallReInvite returns 0; otherwise it
        // returns 0.
        if (!SipManager2.initialized) {
            AppLogger.log.warn("PJSIPManager not inited - ignoring call set video");
        } else {
            // Holds SipManager2.lock around the native call so it does not run alongside other
            // users of that lock.
            synchronized (SipManager2.lock) {
                int status = PJSIPWrapper.setCallReInvite(id);
                if (status != 0) {
                    Log.e("PJSIPWrapper", "PJSIPWrapper.setCallReinvite: status=" + status);
                } else {
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Send SIP request in call dialog.
     *
     * @param text        data for sip request.
     * @param contentType type of content text describes.
     */
    @Override
    public void sendInfo(String text, String contentType) {
        try {
            // The call id is sent as text; any failure is logged and swallowed, so callers get no
            // error.
            SipServiceManager.placeCall(text, uri, contentType, Integer.toString(id));
        } catch (Exception e) {
            AppLogger.log.error(e);
        }
    }

    /**
     * Set call state on hold.
     *
     * @param shouldHold true for hold, false to remove hold
     */
    @Override
    public void setHold(boolean shouldHold) throws SipCallException {
        if (onHold != shouldHold) {
            try {
                try {
                    // onHold changes only after setCallHold returns, so a failed request leaves
                    // the flag as it was; the SipException is logged, rethrown and wrapped by the
                    // outer catch.
                    SipManager2.setCallHold(id, shouldHold);
                } catch (SipException e) {
                    AppLogger.log.error(e);
                    throw e;
                }
                if (onHold != shouldHold) {
                    onHold = shouldHold;
                }
            } catch (Exception e) {
                throw new SipCallException(e);
            }
        }
    }

    /**
     * Transfer call.
     *
     * @param destination sip uri on which call will be transferred.
     */
    @Override
    public void transfer(SipFormattedUri destination) throws SipCallException {
        try {
            AppLogger.log.debug("SipCall transfer to:" + destination);
            try {
                // Same pattern as setHold: a SipException is logged, then wrapped along with any
                // other exception into SipCallException.
                SipManager2.transferCall(id, destination);
            } catch (SipException e) {
                AppLogger.log.error(e);
                throw e;
            }
        } catch (Exception e) {
            throw new SipCallException(e);
        }
    }

    @Override
    public String toString() {
        return String.format("SipCall uri: %s id: %d state: %s type: %d, isVideoRequested: %b", uri, id, stateName(state), type, videoRequested);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Same order as AbstractSipCall.writeToParcel, with the contact last, where
        // SipCall(Parcel) reads it after super.
        parcel.writeInt(id);
        parcel.writeInt(state);
        parcel.writeParcelable(uri, flags);
        parcel.writeInt(type);
        parcel.writeByte((byte) (videoRequested ? 1 : 0));
        parcel.writeParcelable(contact, flags);
    }

    /**
     * The base constructor reads the common fields first, so the contact must be read last to
     * match writeToParcel.
     */
    public SipCall(Parcel in) {
        super(in);
        contact = in.readParcelable(Contact.class.getClassLoader());
    }
}
