/*
 * Plays call-related sounds with MediaPlayer and drives the vibrator, using audio and vibrator
 * services fetched once in the constructor. startPlayer, releasePlayer and playLooping create and
 * dispose of players. The stop methods for beep, dialing and music on hold all release the one
 * shared player field, so any of them ends whatever that field holds. Ringing and hold use
 * RingThread instances: stopRingThread and stopHoldThread only clear the thread's running flag,
 * and the thread then releases its own player and cancels vibration.
 */
package o.a.sip;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import java.io.IOException;

import app.account2.SettingsManagerImpl;
import app.logging.AppLogger;
import app.sip.registration.SipClient;
import app.sip.registration.MediaSettingsListener;

import unique.packagename.settings.preference.VibrationPreference;

public class SipAudioManager extends MediaSettingsListener {
    public AudioManager audioManager;
    public RingThread ringThread;
    public RingThread holdThread;
    public MediaPlayer player;
    public Context context;
    public Vibrator vibrator;

    public SipAudioManager(Context context) {
        this.context = context;
        this.audioManager = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE));
        this.vibrator = ((Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /**
     * Builds an android.resource URI from this app's package name and the resource id written in
     * decimal, which MediaPlayer can open like any other URI.
     */
    public final Uri rawResourceUri(int id) {
        return Uri.parse(String.format("android.resource://%s/%d", context.getPackageName(),
                id));
    }

    /**
     * Starts playing specified uri using MediaPlayer with specified audio
     * stream. A non-looping player is released when playback completes.
     *
     * @param uri        Uri of the resource to play
     * @param stream     Stream - see AudioManager.STREAM_*
     * @param loopPlayer If true, player will be looped infinitely, until stopped
     * @return The started MediaPlayer instance
     */
    public final MediaPlayer startPlayer(Uri uri, int stream, final boolean loopPlayer) {
        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            AppLogger.log.debug("SipAudioManager playing with media player: " + uri);
            mp.setDataSource(context, uri);
            mp.setAudioStreamType(stream);
            // Looping players never complete, so only one-shot players release themselves here;
            // looping ones have to be released by whoever holds them.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!loopPlayer) {
                        AppLogger.log.debug("SipAudioManager releasing media player on completion");
                        releasePlayer(mp);
                    }
                }
            });
            mp.prepare();
            mp.start();
            // Looping is set after start, and a failure anywhere in the setup goes to the catch,
            // which stops and releases the player through releasePlayer.
            mp.setLooping(loopPlayer);
        } catch (Exception e) {
            AppLogger.log.warn("SipAudioManager error starting media player");
            releasePlayer(mp);
        }
        return mp;
    }

    /**
     * Tries to stop and release specified MediaPlayer. It will log exceptions,
     * but will do nothing if used with null.
     *
     * @param mp MediaPlayer to stop and release
     */
    public final void releasePlayer(MediaPlayer mp) {
        if (mp != null) {
            // Stop and release are tried separately so that a failing stop, as on a player that
            // never started, still lets release run.
            try {
                mp.stop();
            } catch (Exception e) {
                AppLogger.log.warn("SipAudioManager error stoping media player: " + e);
            }
            try {
                mp.release();
            } catch (Exception e) {
                AppLogger.log.warn("SipAudioManager error releasing media player: " + e);
            }
        }
    }

    /**
     * Starts playing a resource specified by id in a loop on the voice call stream.
     *
     * @param ringback The id of the resource to play
     * @return The MediaPlayer created for playback or null if the playback failed to start.
     */
    public final MediaPlayer playLooping(int ringback) {
        // Only IOException is caught, and in that case null is returned; other exceptions from the
        // setup reach the caller.
        MediaPlayer mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        try {
            mp.setDataSource(context, rawResourceUri(ringback));
            mp.prepare();
            // Plays at 0.8 of full volume on both channels.
            mp.setVolume(0.8f, 0.8f);
            mp.setLooping(true);
            mp.start();
        } catch (IOException ex) {
            AppLogger.log.logException(ex);
            mp.release();
            mp = null;
        }
        return mp;
    }

    /**
     * Stops playing a resource and releases the MediaPlayer object.
     */
    public void stopBeep() {
        AppLogger.log.debug("SipAudioManager - stopBeepBeep");
        // Clearing the field after release keeps a second stop call from touching the released
        // player.
        if (player != null) {
            releasePlayer(player);
            player = null;
        }
    }

    /**
     * Stops the dialing sound.
     */
    public synchronized void stopDialing() {
        AppLogger.log.debug("SipAudioManager - Stop dialing");
        // Synchronized on this object, unlike stopBeep and stopMusicOnHold, which release the same
        // player field; errors from stop or release are ignored.
        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Exception ex) {
            }
        }
    }

    public synchronized void stopHoldThread() {
        if (holdThread != null) {
            // The thread is only told to stop here. It sees the cleared flag at its next 100 ms
            // check and cleans up on its own, so the reference can be dropped at once.
            synchronized (holdThread) {
                holdThread.running = false;
            }
            holdThread = null;
        }
    }

    /**
     * Stops music on hold playback and releases the MediaPlayer object.
     */
    public void stopMusicOnHold() {
        if (player != null) {
            try {
                player.stop();
                player.release();
                player = null;
            } catch (Exception e) {
                AppLogger.log.error("Smth is wrong with stop play music on hold", e);
            }
        }
    }

    /**
     * Stops an incoming call tone playback and releases the MediaPlayer object.
     */
    public void stopRingThread() {
        if (ringThread != null) {
            synchronized (ringThread) {
                ringThread.running = false;
            }
            ringThread = null;
        }
    }

    public class RingThread extends Thread {

        /**
         * Volatile so that the loop in run sees a stop request made from another thread.
         */
        public volatile boolean running = false;
        public Uri ringtoneUri = null;
        public MediaPlayer ringPlayer = null;
        /**
         * Starts as TYPE_OFF; its pattern is read when start is called, so it must be set before
         * then.
         */
        public VibrationPreference.Type vibrationType;

        public RingThread(Uri ringtone) {
            this.ringtoneUri = ringtone;
            this.vibrationType = VibrationPreference.Type.TYPE_OFF;
        }

        /**
         * Does nothing without a ringtone or when a player already exists. The bluetooth setting
         * sends the ring to the voice call stream instead of the ring stream, and if reading that
         * setting throws, the ring stream is used.
         */
        public final void ensurePlayer() {
            if (this.ringtoneUri == null)
                return;
            if (this.ringPlayer == null) {
                int stream = AudioManager.STREAM_RING;
                SettingsManagerImpl settingsManager = SettingsManagerImpl.getInstance();
                boolean bluetooth = false;
                try {
                    bluetooth = settingsManager.settingsStore.settings.get("settings_key_bluetooth").getBoolean();
                } catch (Exception e) {
                }
                this.ringPlayer = startPlayer(this.ringtoneUri,
                        bluetooth ? AudioManager.STREAM_VOICE_CALL : stream, true);
            }
        }

        public void run() {
            // Returns at once unless start has set the flag, so calling run directly does nothing.
            if (!this.running)
                return;
            int lastRingerMode = audioManager.getRingerMode();
            ensurePlayer();
            // Polls the ringer mode every 100 ms. When the mode changes to normal, ensurePlayer is
            // called again, which creates a player only if none is held.
            while (this.running)
                try {
                    Thread.sleep(100L);
                    int currentRingerMode = audioManager.getRingerMode();
                    if (lastRingerMode != currentRingerMode) {
                        if (currentRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                            ensurePlayer();
                        }
                    }
                    lastRingerMode = currentRingerMode;
                } catch (IllegalStateException ex) {
                    AppLogger.log.logException(ex);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            // After the loop ends the thread frees its own player and stops the vibration, so a
            // stop request only has to clear the flag.
            if (this.ringPlayer != null) {
                this.ringPlayer.release();
                this.ringPlayer = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
            }
        }

        /**
         * Sets running before super.start so that run does not return at once. It also vibrates
         * with the chosen pattern unless the ringer is silent; repeat index 1 loops the pattern
         * from its second entry until run cancels the vibrator.
         */
        public synchronized void start() {
            this.running = true;
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
                vibrator.vibrate(this.vibrationType.vibrationPattern, 1);
            }
            super.start();
        }
    }

    @Override
    public void onClosed(SipClient client) {

    }
}
