// Stand-in for org.webrtc.audio.AudioDeviceModule of the project's WebRTC fork; no audio device is opened.
package org.webrtc.audio;

public interface AudioDeviceModule {

    void release();
}
