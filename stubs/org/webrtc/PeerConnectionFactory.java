// Stand-in for org.webrtc.PeerConnectionFactory of the project's WebRTC fork (native): makes the
// stand-in connections, streams, sources and tracks; no codecs, no audio device, no media.
package org.webrtc;

import android.content.Context;

import java.util.Map;

import org.webrtc.audio.AudioDeviceModule;

public class PeerConnectionFactory {

    public static class Options {
    }

    public static class InitializationOptions {

        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            public Builder setFieldTrials(String fieldTrials) {
                return this;
            }

            public Builder setEnableVideoHwAcceleration(boolean enable) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Builder {
        /**
         * Each setter ignores its argument and only returns the builder; the built factory uses no
         * codec or audio device.
         */
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    /**
     * Does nothing, so no call order is enforced here; the real factory must be initialized before
     * it is built, or building throws.
     */
    public static void initialize(InitializationOptions options) {
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The connection starts in callState; disableEncrypter marks one whose offers the app strips of
     * their fingerprints; parameters (may be null) are its first putParameter values.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, MediaConstraints constraints,
                                               PeerConnection.Observer observer, SdpObserver sdpObserver,
                                               PeerConnection.CallState callState, boolean disableEncrypter,
                                               Map<String, String> parameters) {
        // The constraints are not passed on.
        return new PeerConnection(config, observer, sdpObserver, callState, disableEncrypter, parameters);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack();
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack();
    }

    /** Nothing to dump: there is no audio processing. */
    public boolean startAecDump(int fileDescriptor, int maxSizeBytes) {
        return false;
    }

    public void stopAecDump() {
    }

    public void dispose() {
    }
}
