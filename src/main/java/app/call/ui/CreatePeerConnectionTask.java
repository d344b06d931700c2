/*
 * Builds the client's media constraints and then its peer connection, using the stored call type,
 * ICE server list, video flag and encrypter flag.
 */
package app.call.ui;

import java.util.List;

import app.util.StringHelpers;

public class CreatePeerConnectionTask implements Runnable {
    public final PeerConnectionRTCClient owner;
    public final int callType;
    public final List iceServers;
    public final boolean videoEnabled;
    public final boolean disableEncrypter;

    public CreatePeerConnectionTask(PeerConnectionRTCClient client, int callType, List iceServers, boolean videoEnabled, boolean disableEncrypter) {
        this.owner = client;
        this.callType = callType;
        this.iceServers = iceServers;
        this.videoEnabled = videoEnabled;
        this.disableEncrypter = disableEncrypter;
    }

    @Override
    public void run() {
        try {
            // Constraints are prepared before the connection is created from the same client.
            PeerConnectionRTCClient.createMediaConstraints(this.owner);
            PeerConnectionRTCClient.createPeerConnection(this.owner, this.callType, this.iceServers, this.videoEnabled, this.disableEncrypter);
        } catch (Exception e) {
            PeerConnectionRTCClient.reportError(this.owner, StringHelpers.newStringBuilder("Failed to create peer connection: ").append(e.getMessage()).toString());
            throw e;
        }
    }
}
