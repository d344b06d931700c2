// Stand-in for org.webrtc.CapturerObserver of the project's WebRTC fork: takes a capturer's frames (none here).
package org.webrtc;

public interface CapturerObserver {
}
