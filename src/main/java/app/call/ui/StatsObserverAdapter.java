package app.call.ui;

import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;

import unique.packagename.calling.CallActivity;

public class StatsObserverAdapter implements StatsObserver{
    public final PeerConnectionRTCClient client;

    public StatsObserverAdapter(PeerConnectionRTCClient client){
        this.client = client;
    }

    @Override
    public void onComplete(StatsReport[] statsReports) {
        // client.events must be a CallActivity or the cast throws; reports are handled on the
        // UI thread.
        CallActivity activity = (CallActivity)client.events;
        activity.runOnUiThread(new StatsReportTask(activity, statsReports));
    }
}
