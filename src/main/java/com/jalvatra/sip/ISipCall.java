/*
 * Describes a SIP call as an Android Parcelable, so a call can travel in a Parcel between
 * components; besides read-only state, timing, direction and video queries, it lets callers set
 * the call state, the reason and both local and remote video flags.
 */
package com.jalvatra.sip;

import android.os.Parcelable;

import com.jalvatra.contacts.Contact;

public interface ISipCall extends Parcelable {

    /**
     * Checked exception for call operations, built from either a message or a wrapped cause.
     */
    public static class SipCallException extends Exception {

        public SipCallException(String message) {
            super(message);
        }

        public SipCallException(Throwable e) {
            super(e);
        }
    }

    int getId();

    int getDuration();

    int getState();

    boolean isOnHold();

    Contact getContact();

    void setState(int state);

    long getTimestamp();

    boolean isParkingCall();

    boolean isConfirmed();

    boolean isEarly();

    boolean isIncomingCall();

    boolean isCallVideo();

    void setVideoEnabled(boolean enable);
    
    void setRemoteVideoEnabled(boolean enabled);

    SipFormattedUri getUri();

    void setReason(int reason);

    int getType();

    boolean isOutgoing();

    boolean isRemoteVideoEnabled();

    boolean wasAnswered();

    int getReason();

	boolean isDisconnected();

	long getTimeOffset();

	long getConnectTime();

	boolean isVideoEnabled();
	
}
