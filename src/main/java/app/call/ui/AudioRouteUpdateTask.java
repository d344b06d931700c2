package app.call.ui;

import com.jalvatra.sip.ISipCall;

import unique.packagename.calling.AppRTCAudioManager;
import unique.packagename.calling.CallActivity;

public class AudioRouteUpdateTask implements Runnable {
    public final CallActivity activity;
    public final ISipCall call;

    public AudioRouteUpdateTask(CallActivity activity, ISipCall call) {
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void run() {
        boolean remoteVideo = this.call.isRemoteVideoEnabled();
        boolean callVideo = this.call.isCallVideo();
        CallActivity.updateCallControls(activity, remoteVideo, callVideo, true);
        // Controls are always refreshed first. Routing changes only when audioRouteLocked is
        // unset: calls with remote video or video go to the speaker, others to the earpiece. With no audio
        // manager, only the controls change.
        if (!activity.audioRouteLocked) {
            AppRTCAudioManager audioManager = activity.audioManager;
            if (audioManager != null) {
                if (remoteVideo || callVideo) {
                    audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                } else {
                    audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                }
            }
        }
    }
}
