/*
 * Holds the shared state of one SIP call and the rules that derive its status, and leaves the
 * signalling actions (make, accept, end, reinvite, info, transfer) to subclasses. State changes go
 * through setState. It stamps the connect and end times and the answered flag, which getDuration,
 * getConnectTime and wasAnswered read later, and then calls the onStateChanged hook. The call type
 * fixes the initial state and the direction checks. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.jalvatra.calling;

import android.os.Parcel;

import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import app.logging.AppLogger;

import java.util.Calendar;

public abstract class AbstractSipCall implements ISipCall {

    /**
     * Call id assigned by the SIP layer; SipCall.make turns a failed placement into a negative id
     * and an exception.
     */
    public int id;
    /**
     * One of the numeric states 0 to 7 that stateName maps to IDLE through TRANSFERING.
     */
    public int state;
    public SipFormattedUri uri;
    public boolean videoRequested;
    public boolean videoEnabled;
    public boolean answered;
    public boolean remoteVideoEnabled;
    public boolean onHold;
    /**
     * Type of the call.
     * @see ISipCall
     */
    public int type;

    /**
     * Wall-clock milliseconds; 0 means the moment has not happened yet, which getDuration relies
     * on.
     */
    public long startTime;
    public long endTime;

    /**
     * Code of the reason of the call disconnection.
     */
    public int reason;

    /**
     * Both timestamps start at 0, so getDuration reports 0 until the call is confirmed.
     */
    public AbstractSipCall(int type) {
        // type 0 starts in EARLY (3), every other type in IDLE (0)
        if(type == 0) 
            this.state = 3;
        else
            this.state = 0;
    	this.type=type;
    	this.onHold = false;
        Calendar.getInstance().getTimeInMillis();
        this.startTime = 0;
        this.endTime = 0;
    }

    public abstract int make() throws  SipCallException;

    public abstract int accept(boolean accept_with_video);

    public abstract void end();

    public abstract int reinvite();

    public abstract void sendInfo(String text, String contentType);

    public abstract void transfer(SipFormattedUri destination) throws SipCallException;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isDisconnected() {
        // 6 = DISCONNECTED
        return state == 6;
    }

    @Override
    public boolean wasAnswered() {
        return answered;
    }

    @Override
    public void setState(int state) {
        // Setting the same state again does nothing, so a repeated CONFIRMED keeps the first
        // connect time and fires no second onStateChanged.
        if(this.state != state) {
            int oldState = this.state;
            this.state = state;
            if(state == 5) {
                // CONFIRMED
                Calendar calendar = Calendar.getInstance();
                startTime = calendar.getTimeInMillis();
                // answered becomes true only here, so an incoming call that never reaches CONFIRMED
                // stays not answered. SipCallHolder.getCallKind counts such a call as missed.
                answered = true;
            } else if(state == 6) {
                // DISCONNECTED
                Calendar calendar = Calendar.getInstance();
                endTime = calendar.getTimeInMillis();
            }

            // Runs after the fields are updated, so an override sees the new state, times and
            // answered flag.
            onStateChanged(oldState, this.state);
        } 
    }

    /**
     * The default hook only logs the transition by name; subclasses may override it to react to
     * state changes.
     */
    public void onStateChanged(int oldState, int newState) {
        String message = String.format("AbstractSipCall onStateChanged %s->%s", 
        		stateName(oldState), stateName(newState));
        AppLogger.log.debug(message);
    }

    @Override
    public SipFormattedUri getUri() {
        return uri;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isParkingCall() {
        return type == 2;
    }
 
    @Override
    public boolean isOutgoing() {
    	return type == 1;
    }
    
    @Override
    public boolean isCallVideo() {
        return videoRequested;
    }

    @Override
    public boolean isIncomingCall() {
    	// Parking calls (type 2) count as incoming, so getCallKind marks them missed when they are
    	// never confirmed.
    	return (type == 0 ||  type == 2);
    }

    @Override
    public boolean isOnHold() {
        return onHold;
    }

    @Override
    public int getReason() {
        // Only codes of 400 and above are reported; for example 486 is returned as is, while 200
        // or an unset 0 yields 0.
        return (reason >= 400 ? reason : 0);
    }

    @Override
    public String toString() {
        return "SipCall(number=" + uri + " state=" + stateName(state) + ")";
    }

    /**
     * Numbers outside 0..7 map to INVALID!!! rather than throwing.
     */
    public static String stateName(int state) {
        switch(state) {
        case 0:
            return "IDLE";
        case 1:
            return "CALLING";
        case 2:
            return "INCOMING";
        case 3:
            return "EARLY";
        case 4:
            return "CONNECTING";
        case 5:
            return "CONFIRMED";
        case 6:
            return "DISCONNECTED";
        case 7:
            return "TRANSFERING";
        default:
            return "INVALID!!!";
        }
    }

    @Override
    public boolean isEarly() {
        // 3 = EARLY
        return (state == 3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written in the order the Parcel constructor reads them; hold, video-enabled,
        // answered, reason and the times are not written, so a restored call starts with their
        // defaults of false and 0.
        parcel.writeInt(id);
        parcel.writeInt(state);
        parcel.writeParcelable(uri, flags);
        parcel.writeInt(type);
        parcel.writeByte((byte)(videoRequested ? 1 : 0));
    }

    /**
     * Reads back what writeToParcel wrote, in the same order; subclasses read their own fields
     * after calling this.
     */
    public AbstractSipCall(Parcel in) {
        id = in.readInt();
        state = in.readInt();
        uri = in.readParcelable(SipFormattedUri.class.getClassLoader());
        type = in.readInt();
        videoRequested = in.readByte() != 0;
    }

    @Override
    public boolean isConfirmed() {
        // 5 = CONFIRMED
        return (state == 5);
    }

    @Override
    public long getConnectTime() {
        return startTime;
    }

    @Override
    public long getTimestamp() {
        return 0L;
    }

    @Override
    public long getTimeOffset() {
        return 0L;
    }

    /**
     * Call duration in seconds, measured up to now while the call has not ended yet.
     */
    @Override
    public int getDuration() {
        // Example: a start of 10,000 ms and an end of 75,500 ms give 65,500 / 1000 = 65 seconds,
        // with the fraction truncated; a call never confirmed has startTime 0 and yields 0.
        long timeOffset = 0L;
        Calendar calendar = Calendar.getInstance();
        long callEnd = calendar.getTimeInMillis();
        long callStart = startTime;
        if (callStart != 0) {
            long callEnd2 = endTime;
            if (callEnd2 != 0) {
                timeOffset = (callEnd2 - callStart) / 1000;
            } else {
                timeOffset = (callEnd - callStart) / 1000;
            }
        }

        return (int) timeOffset;
    }

    @Override
    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    @Override
    public boolean isRemoteVideoEnabled() {
        return remoteVideoEnabled;
    }

    @Override
    public void setRemoteVideoEnabled(boolean enabled) {
        this.remoteVideoEnabled = enabled;
    }

    @Override
    public void setReason(int reason) {
        this.reason = reason;
    }

    @Override
    public void setVideoEnabled(boolean value) {
        videoEnabled = value;
    }

    /**
     * The base version only records the flag; SipCall overrides it to also signal the hold to the
     * SIP stack.
     */
    public void setHold(boolean shouldHold) throws SipCallException {
        if (this.onHold != shouldHold) {
            this.onHold = shouldHold;
        }
    }

    /**
     * Id of the call this one replaces (SIP Replaces), -1 for none.
     */
    public int getReplacesId() throws SipCallException {
        return -1;
    }

    /**
     * Parses the text into a SipUri, wraps it with the paid flag off and delegates to the subclass
     * transfer, so any exception from parsing or transferring reaches the caller.
     */
    public void transferTo(String destination) throws SipCallException {
        transfer(new SipFormattedUri(SipUri.parse(destination), false));
    }
}
