// Stand-in for org.webrtc.audio.LegacyAudioDeviceModule of the project's WebRTC fork; no audio device is opened.
package org.webrtc.audio;

public class LegacyAudioDeviceModule implements AudioDeviceModule {

    @Override
    public void release() {
    }
}
