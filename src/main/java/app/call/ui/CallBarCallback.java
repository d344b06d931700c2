package app.call.ui;

import org.webrtc.RendererCommon;

/**
 * What the call screen fragments and their controls ask of the activity that hosts them.
 */
public interface CallBarCallback {

    void acceptCall(int callId, boolean video);

    void hangUp(int callId);

    void hangUpAll();

    void setCallHold(int callId, boolean hold);

    void swapCalls();

    void openCallList();

    void dialNew();

    boolean isSpeakerOn();

    void toggleSpeaker();

    boolean isMuted();

    void setMicrophoneMute(boolean mute);

    boolean isOnHold();

    /** Switches between the front and back camera. */
    void switchCamera();

    void setCameraEnabled(boolean enabled);

    void setVideoScalingType(RendererCommon.ScalingType scalingType);

    void sendDtmf(String tone);

    void applyResolution(int width, int height, int fps);
}
