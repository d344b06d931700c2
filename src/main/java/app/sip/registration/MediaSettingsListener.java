/*
 * Registration listener whose onRegistered reads the camera and video settings from the shared
 * settings store. It checks that the resolution, frame rate and, when enabled, the bitrate parse
 * as integers, and logs any malformed value; the parsed numbers are not kept. The remaining
 * callbacks do nothing, and onClosed is left to subclasses.
 */
package app.sip.registration;

import java.util.Objects;

import app.audio.AudioHost;
import app.audio.AudioProvider;
import app.camera.core.CameraMarker;
import app.logging.AppLogger;

import app.account2.SettingsManagerImpl;

import unique.packagename.VippieApplication;

public abstract class MediaSettingsListener implements SipClient.RegistrationListener {
    public AudioProvider mediaConfig;

    public MediaSettingsListener() {
        // Always an AudioHost, which onRegistered relies on when it casts this field.
        mediaConfig = new AudioHost(VippieApplication.appContext);
    }

    @Override
    public void onRegistered(SipClient sipClient) {
        VippieApplication.isWifiConnected();
        AudioHost host = (AudioHost) mediaConfig;
        CameraMarker mediaOptions;
        // primary is read under the host's monitor; a null value throws NullPointerException on
        // the next line.
        synchronized (host) {
            mediaOptions = host.primary;
        }
        Objects.requireNonNull(mediaOptions);
        SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
        Objects.requireNonNull(sm);
        // Any exception from reading the front-camera flag is swallowed.
        try {
            sm.settingsStore.settings.get("settings_key_video_front_camera").getBoolean();
        } catch (Exception e) {
        }
        String videoMode = sm.settingsStore.settings.get("settings_key_video_resolution").value;
        // Splits on runs of spaces or 'x', so "640x480" and "640 x 480" both give two parts; any
        // other part count skips the check without logging.
        String[] videoDims = videoMode.split("[ x]+");
        if (videoDims.length == 2) {
            try {
                Integer.parseInt(videoDims[0]);
                Integer.parseInt(videoDims[1]);
            } catch (NumberFormatException e) {
                AppLogger.log.error("Wrong video resolution setting: " + videoMode);
            }
        }
        String fps = sm.settingsStore.settings.get("settings_key_video_frame_rate").value;
        try {
            Integer.parseInt(fps);
        } catch (NumberFormatException e) {
            AppLogger.log.error("Wrong camera fps setting: " + fps);
        }
        // fps is reused here to hold the bitrate text.
        if (sm.settingsStore.settings.get("settings_key_video_bitrate_enabled").getBoolean()) {
            fps = sm.settingsStore.settings.get("settings_key_video_bitrate").value;
            try {
                Integer.parseInt(fps);
            } catch (NumberFormatException e) {
                AppLogger.log.error("Wrong video bitrate setting: " + fps);
            }
        }
        // Each call throws NullPointerException when the host has no engine.
        Objects.requireNonNull(((AudioHost) mediaConfig).getEngine());
        Objects.requireNonNull(((AudioHost) mediaConfig).getEngine());
        Objects.requireNonNull(((AudioHost) mediaConfig).getEngine());
        Objects.requireNonNull(((AudioHost) mediaConfig).getEngine());
    }

    @Override
    public void onRegistering(SipClient sipClient) {
    }

    @Override
    public void onStatusChanged(SipClient sipClient, int newStatus, int previousStatus, String reason) {
    }

    @Override
    public void onUnregistered(SipClient sipClient) {
    }

    @Override
    public void onTransportError(SipClient sipClient) {
    }
}
