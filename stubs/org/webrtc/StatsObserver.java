// Stand-in for org.webrtc.StatsObserver of the project's WebRTC fork.
package org.webrtc;

public interface StatsObserver {

    void onComplete(StatsReport[] reports);
}
