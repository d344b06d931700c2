/*
 * Queues three steps on the client's eventExecutor in this order: dispose the current connection,
 * build a new one from the offer, then answer it. Answering is queued last so that answerCall
 * comes after the new connection has been created.
 */
package app.call.ui;

import org.webrtc.PeerConnection;
import org.webrtc.SessionDescriptionParser;

import app.sip.callcontrol.PeerConfig;
import unique.packagename.calling.CallActivity;

/**
 * The other side offers a new media session for the call: the call's connection is replaced by a
 * new one that takes the offer and answers it.
 */
public class NewSessionOfferTask implements Runnable {
    public final CallActivity activity;
    public final int callId;
    public final SessionDescriptionParser offer;

    public NewSessionOfferTask(CallActivity activity, int callId, SessionDescriptionParser offer) {
        this.activity = activity;
        this.callId = callId;
        this.offer = offer;
    }

    @Override
    public void run() {
        // The client and its config are read once, before queuing, so the new connection and the
        // answer use the same ICE servers, video flag and secure flag as the old connection.
        final PeerConnectionRTCClient client = activity.peerConnectionClient;
        final PeerConfig config = client.callConfig;
        client.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnection connection = client.findConnection(callId);
                // The connection is only disposed when it is the client's current one, and
                // peerConnection is cleared so that no later step uses the disposed object.
                if (connection != null && connection == client.peerConnection) {
                    connection.dispose();
                    client.peerConnection = null;
                }
            }
        });
        // The new config takes the old ICE servers, video and secure values, this call id and the
        // received offer, with the fixed false and 0 arguments in between.
        client.eventExecutor.execute(new CreatePeerConnectionTask2(activity,
                new PeerConfig(config.iceServers, false, 0, callId, config.video, offer, config.secure)));
        client.eventExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Answers with the video flag of the config captured before queuing.
                PeerConnectionRTCClient.answerCall(client, callId, config.video);
            }
        });
    }
}
