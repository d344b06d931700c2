/*
 * Holds the reports from one stats request. Running it writes one debug line per report under the
 * CallRTCClient tag, and an empty array logs nothing.
 */
package app.call.ui;

import android.util.Log;

import org.webrtc.StatsReport;

import unique.packagename.calling.CallActivity;

/**
 * Logs the peer connection's statistics on the UI thread.
 */
public class StatsReportTask implements Runnable {
    public final CallActivity activity;
    public final StatsReport[] reports;

    public StatsReportTask(CallActivity activity, StatsReport[] reports) {
        this.activity = activity;
        this.reports = reports;
    }

    @Override
    public void run() {
        for (StatsReport report : reports) {
            Log.d("CallRTCClient", "Stats: " + report);
        }
    }
}
