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
        PeerConnectionRTCClient rtcClient = activity.rtcClient;
        // Without a factory the client fields stay unset and no connection is queued, yet the
        // offer or remote description below still runs.
        if (rtcClient.factory == null) {
            Log.e("PCRTCClient", "Creating peer connection without initializing factory.");
        } else {
            Log.e("PCRTCClient", "Creating peer connection createPeerConnection method.");
            rtcClient.peerConfig = activity.peerConfig;
            rtcClient.callEvents = activity.callEvents;
            rtcClient.remoteSinks = activity.remoteSinks;
            rtcClient.videoCapturer = videoCapturer;
            // Connection creation is queued on the client's executor ahead of the remote
            // description task queued below.
            rtcClient.executor.execute(new CreatePeerConnectionInternalTask(rtcClient, connectionParams.type, connectionParams.iceServers, connectionParams.video, activity.peerConfig.secure));
        }

        // Parking calls create an offer; otherwise a received dp is applied, and with neither
        // nothing more happens.
        if (connectionParams.parking) {
            activity.rtcClient.createOffer(true);
        }else if (connectionParams.dp != null){
            Log.e("QWEQWE", "asdadada");
            PeerConnectionRTCClient client = activity.rtcClient;
            client.executor.execute(new SetRemoteDescriptionTask(client, connectionParams.dp, connectionParams.callId, false));
        }
    }
}
