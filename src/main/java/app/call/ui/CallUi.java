package app.call.ui;

import android.widget.Chronometer;

import com.jalvatra.sip.ISipCall;

/**
 * What a call screen fragment shows of the calls; the call activity drives it through these.
 */
public interface CallUi {

    void addCall(ISipCall call);

    void removeCall(ISipCall call);

    void selectCall(boolean active, int callId, boolean hasVideo);

    void updateCallState(ISipCall call, Chronometer callTime);

    void onCallStateChanged(int callId, int callState);

    /** Shows the video controls while video is on. */
    void updateVideoButtons(boolean videoOn, boolean isVideoCall);

    void setSpeakerSelected(boolean selected);
}
