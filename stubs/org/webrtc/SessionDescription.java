// Stand-in for org.webrtc.SessionDescription of the project's WebRTC fork (which adds the SIP call id).
package org.webrtc;

public class SessionDescription {

    public enum Type { OFFER, ANSWER }

    public final int callId;
    public final Type type;
    public String description;

    public SessionDescription(Type type, String description) {
        this(-1, type, description);
    }

    public SessionDescription(int callId, Type type, String description) {
        this.callId = callId;
        this.type = type;
        this.description = description;
    }
}
