package app.call.ui;

import android.content.Context;

import org.webrtc.PeerConnectionFactory;

public final class WebRtcInitTask implements Runnable {
    public final String fieldTrials;
    public final PeerConnectionRTCClient.RtcConfig options;
    public final Context context;

    public WebRtcInitTask(String s, PeerConnectionRTCClient.RtcConfig options, Context context) {
        this.fieldTrials = s;
        this.options = options;
        this.context = context;
    }

    @Override
    public final void run() {
        // Hardware video acceleration follows useOpus. PeerConnectionFactory.initialize has to run
        // before any factory is built.
        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(context).setFieldTrials(fieldTrials).setEnableVideoHwAcceleration(options.useOpus);

        // The internal tracer is always enabled.
        builder = builder.setEnableInternalTracer(true);
        PeerConnectionFactory.initialize(builder.createInitializationOptions());
    }
}
