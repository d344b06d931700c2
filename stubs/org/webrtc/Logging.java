// Stand-in for org.webrtc.Logging of the project's WebRTC fork: writes to the Android log.
package org.webrtc;

import android.util.Log;

public class Logging {

    public enum Severity { LS_INFO }

    public static void enableLogToDebugOutput(Severity severity) {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
