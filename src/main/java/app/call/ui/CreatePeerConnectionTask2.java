/*
 * Stores the given peer config on the activity. If the activity's peer connection client has a
 * factory, the handler copies the config, the activity as event sink, the remote sinks and a new
 * video capturer onto the client, then queues peer connection creation on the client's event
 * executor. Finally it either calls createOffer for a parking call or, when parsed SDP is present,
 * queues setting the remote description.
 */
package app.call.ui;

import android.util.Log;

import app.sip.callcontrol.PeerConfig;

import org.webrtc.VideoCapturer;

import unique.packagename.calling.CallActivity;

public class CreatePeerConnectionTask2 implements Runnable {
    public final PeerConfig connectionParams;
    public final CallActivity activity;

    public CreatePeerConnectionTask2(CallActivity activity, PeerConfig params){
        this.activity = activity;
        this.connectionParams = params;
    }

    @Override
    public void run() {
        System.currentTimeMillis();
        activity.peerConfig = connectionParams;

        VideoCapturer videoCapturer = activity.createVideoCapturer();
        PeerConnectionRTCClient rtcClient = activity.peerConnectionClient;
        // Without a factory no connection is created, yet the offer or remote-description step
        // below still runs.
        if (rtcClient.factory == null) {
            Log.e("PCRTCClient", "Creating peer connection without initializing factory.");
        } else {
            Log.e("PCRTCClient", "Creating peer connection createPeerConnection method.");
            rtcClient.callConfig = activity.peerConfig;
            rtcClient.events = activity;
            rtcClient.remoteSinks = activity.remoteSinks;
            rtcClient.videoCapturer = videoCapturer;
            rtcClient.eventExecutor.execute(new CreatePeerConnectionTask(rtcClient, connectionParams.type, connectionParams.iceServers, connectionParams.video, activity.peerConfig.secure));
        }

        if (connectionParams.parking) {
            activity.peerConnectionClient.createOffer(true);
        }else if (connectionParams.sdpParser != null){
            Log.e("QWEQWE", "asdadada");
            PeerConnectionRTCClient client = activity.peerConnectionClient;
            client.eventExecutor.execute(new SetRemoteDescriptionTask(client, connectionParams.sdpParser, connectionParams.callId, false));
        }
    }
}
