/*
 * Receives wired-headset broadcasts and passes the plug state on to AppRTCAudioManager. State 0
 * (unplugged) always updates the device state with false. State 1 (plugged) updates it with true
 * only when the wired headset is not already the selected device. Any other state is only logged
 * as invalid.
 */
package app.call.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.device.CommonUtils;
import unique.packagename.calling.AppRTCAudioManager;

public class WiredHeadsetReceiver extends BroadcastReceiver {

    public final AppRTCAudioManager audioManager;

    public WiredHeadsetReceiver(AppRTCAudioManager appRTCAudioManager) {
        this.audioManager = appRTCAudioManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // A missing state extra defaults to 0, so it is handled as an unplug.
        final int state = intent.getIntExtra("state", 0);
        final int microphone = intent.getIntExtra("microphone", 0);
        final String name = intent.getStringExtra("name");

        CommonUtils.getThreadInfo();
        intent.getAction();
        if (this.isInitialStickyBroadcast()) {
        }

        boolean hasWiredHeadset = state == 1;
        if (state != 0) {
            if (state == 1) {
                if (!(this.audioManager.selectedAudioDevice == AppRTCAudioManager.AudioDevice.WIRED_HEADSET)) {
                    this.audioManager.updateAudioDeviceState(context, hasWiredHeadset);
                }
            } else {
                Log.e("AppRTCAudioManager", "Invalid state");
            }
        } else {
            this.audioManager.updateAudioDeviceState(context, hasWiredHeadset);
        }

    }
}
