/*
 * Runs WebRTC's global initialization for the given context, passing the field-trial string from
 * construction and the hardware acceleration flag from the RtcConfig.
 */
package app.call.ui;

import android.content.Context;

import org.webrtc.PeerConnectionFactory;

public final class WebRtcInitTask implements Runnable {
    public final String fieldTrials;
    public final PeerConnectionRTCClient.RtcConfig options;
    public final Context context;

    public WebRtcInitTask(String fieldTrials, PeerConnectionRTCClient.RtcConfig options, Context context) {
        this.fieldTrials = fieldTrials;
        this.options = options;
        this.context = context;
    }

    @Override
    public final void run() {
        // Hardware video acceleration follows videoCodecHwAcceleration.
        // PeerConnectionFactory.initialize has to run before any factory is built.
        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(context).setFieldTrials(fieldTrials).setEnableVideoHwAcceleration(options.videoCodecHwAcceleration);

        // The internal tracer is switched on before the options are built, so WebRTC can record
        // its trace events.
        builder = builder.setEnableInternalTracer(true);
        PeerConnectionFactory.initialize(builder.createInitializationOptions());
    }
}
