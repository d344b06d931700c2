// Stand-in for org.webrtc.StatsReport of the project's WebRTC fork; with no media there is nothing to report.
package org.webrtc;

public class StatsReport {
}
