package app.call.ui;

import java.util.List;

import app.util.StringHelpers;

/**
 * Sets up media constraints, then creates the connection for the call.
 */
public class CreatePeerConnectionTask implements Runnable {
    public final PeerConnectionRTCClient owner;
    public final int callId;
    public final List iceServers;
    public final boolean videoEnabled;
    public final boolean audioEnabled;

    public CreatePeerConnectionTask(PeerConnectionRTCClient client, int callId, List iceServers, boolean videoEnabled, boolean audioEnabled) {
        this.owner = client;
        this.callId = callId;
        this.iceServers = iceServers;
        this.videoEnabled = videoEnabled;
        this.audioEnabled = audioEnabled;
    }

    @Override
    public void run() {
        try {
            PeerConnectionRTCClient.createMediaConstraints(this.owner);
            PeerConnectionRTCClient.createPeerConnection(this.owner, this.callId, this.iceServers, this.videoEnabled, this.audioEnabled);
        } catch (Exception e) {
            PeerConnectionRTCClient.reportError(this.owner, StringHelpers.newStringBuilder("Failed to create peer connection: ").append(e.getMessage()).toString());
            throw e;
        }
    }
}
