/*
 * Builds the PeerConnectionFactory for a PeerConnectionRTCClient from the client's config and
 * stores it in connection.factory. It first sets WebRTC's static audio switches for OpenSL ES,
 * echo cancelling and noise suppression, along with the record and playback error callbacks. It
 * then creates a legacy audio device module and picks hardware-capable or software video codec
 * factories. All of these static audio calls run before the audio device module is created.
 */
package app.call.ui;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.LegacyAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public final class CreateFactoryTask implements Runnable {
    public final PeerConnectionRTCClient connection;

    public CreateFactoryTask(PeerConnectionRTCClient client) {
        connection = client;
    }

    @Override
    public final void run() {
        // OpenSL ES is blacklisted unless useOpenSLES is set.
        if(!connection.config.useOpenSLES){
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        }else{
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }
        // disableBuiltInAEC chooses WebRTC's own echo canceler instead of the platform one.
        if(connection.config.disableBuiltInAEC){
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        }else{
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }
        // disableBuiltInNS chooses WebRTC's own noise suppressor instead of the platform one.
        if(connection.config.disableBuiltInNS){
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        }else{
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }

        // Clears any sample listener, so recorded audio samples are not handed to a callback.
        WebRtcAudioRecord.setOnAudioSamplesReady(null);

        // Recording and playback errors are reported through callbacks that hold the connection.
        WebRtcAudioRecord.setErrorCallback(new AudioRecordErrorCallback(connection));
        WebRtcAudioTrack.setErrorCallback(new AudioTrackErrorCallback(connection));

        final AudioDeviceModule adm = new LegacyAudioDeviceModule();

        // H.264 High profile is enabled only when videoCodec is exactly "H264 High".
        boolean enableH264HighProfile = "H264 High".equals(connection.config.videoCodec);

        final VideoEncoderFactory encoderFactory;
        final VideoDecoderFactory decoderFactory;

        // videoCodecHwAcceleration selects EGL-backed factories that can use hardware codecs; the
        // software factories need no EGL context.
        if (connection.config.videoCodecHwAcceleration) {
            // The hardware path reads connection.eglBase, so that EGL context has to exist before
            // this task runs with acceleration turned on.
            encoderFactory = new DefaultVideoEncoderFactory(
                    connection.eglBase.getEglBaseContext(), true /* enableIntelVp8Encoder */, enableH264HighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(connection.eglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }

        // Passing null to setOptions keeps the default factory options.
        connection.factory = PeerConnectionFactory.builder().setOptions(null)
                .setAudioDeviceModule(adm)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory).createPeerConnectionFactory();
        // This task's reference to the audio module is released once the factory is built; the
        // factory keeps its own reference.
        adm.release();


    }
}
