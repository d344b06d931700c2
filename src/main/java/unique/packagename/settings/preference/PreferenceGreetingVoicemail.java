/*
 * Dialog preference that records a new voicemail greeting into a temporary MP3 file, streams the
 * current greeting from the server for playback and offers deletion. getView builds or reuses a
 * ViewHolder, wires the record button, greeting listener and timer to it, and calls setupPlayer.
 * setupPlayer replaces the media player, starts async preparation of the greeting URL and shows a
 * progress dialog. startRecording, stopRecording and RecordingTimer share recording state through
 * public fields, and the Handlers are bound to the looper of the thread that constructs the
 * preference.
 */
package unique.packagename.settings.preference;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import java.io.File;
import java.io.IOException;

import app.attachment.VoiceRecorder;
import app.media.player.AuthorizedMediaPlayer;
import app.prefs.ui.GreetingListener;
import app.prefs.ui.VoicemailRecordClickListener;
import app.voicemail.greeting.DeleteGreetingThread;
import app.voicemail.greeting.SynchronizeGreetingThread;

import unique.packagename.VippieApplication;
import unique.packagename.util.StorageUtils;
import unique.packagename.voicemail.greeting.GreetingManager;

/**
 * Preference for recording, playing and deleting the voicemail greeting.
 */

public class PreferenceGreetingVoicemail extends DialogPreference {

    /**
     * Non-null only between startRecording and stopRecording.
     */
    public VoiceRecorder recorder = null;
    /**
     * While true, RecordingTimer keeps rescheduling itself.
     */
    public boolean recording = false;
    /**
     * elapsedRealtime value taken when recording starts; stopRecording resets it to 0.
     */
    public long recordingStartTime;
    public ProgressDialog progressDialog;
    public AuthorizedMediaPlayer mediaPlayer;
    public GreetingManager greetingManager;
    public Handler uiHandler;

    /**
     * Set to 2 once setupPlayer has shown the progress dialog; the prepared and error callbacks
     * dismiss the dialog only in that state.
     */
    public int state = 0;

    
    public PreferenceGreetingVoicemail(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PreferenceGreetingVoicemail(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }

    public PreferenceGreetingVoicemail(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    public PreferenceGreetingVoicemail(Context context) {
        super(context, null);
        init();
    }

    /**
     * Every constructor calls this; the custom layout replaces the default preference row.
     */
    public void init(){
        uiHandler = new Handler();
        setLayoutResource(R.layout.settings_preference_greeting_voicemail);
    }

    /**
     * Static helper that takes the preference explicitly. It refuses with a long toast when
     * external storage is not mounted, and with a short toast when the audio mode is not normal,
     * for example during a call. Otherwise it records into temp/greeting_voicemail_temporary.mp3,
     * the same file synchronizeGreeting hands on, and starts the on-screen timer.
     */
    public static void startRecording(PreferenceGreetingVoicemail voicemail){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AudioManager audioManager = (AudioManager) voicemail.getContext().getSystemService(Context.AUDIO_SERVICE);
            if(audioManager.getMode() != AudioManager.MODE_NORMAL){
                Toast.makeText(voicemail.getContext(), voicemail.getContext().getString(R.string.microphone_used_by_other_application), Toast.LENGTH_SHORT).show();
                return;
            }
            voicemail.recorder = new VoiceRecorder(new File(StorageUtils.getStoragePath("temp/"), "greeting_voicemail_temporary.mp3").getPath());
            voicemail.recorder.start();
            // The start time is set before recording becomes true, so the first timer tick shows
            // about 0:00.0.
            voicemail.recordingStartTime = SystemClock.elapsedRealtime();
            voicemail.recording = true;
            // Runs the first tick directly on this thread; later ticks are posted through
            // delayHandler. getView must already have set timerTask.holder, or this throws.
            voicemail.timerTask.run();
        } else
            Toast.makeText(voicemail.getContext(),
                    voicemail.getContext().getResources().getString(R.string.insert_sd_card),
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing when no recorder is active, so repeated calls have no effect.
     */
    public final void stopRecording(){
        if(recorder != null){
            recorder.stop();
            recorder = null;
            // Clearing recording makes the next timer tick write the idle text and stop
            // rescheduling.
            recordingStartTime = 0;
            recording = false;
        }
    }

    public Handler delayHandler = new Handler();
    /**
     * A single timer instance is reused by every startRecording call.
     */
    public RecordingTimer timerTask = new RecordingTimer();

    public class RecordingTimer implements Runnable {
        public ViewHolder holder;
        @Override
        public void run() {
            final long time;
            // A negative start time is shown as zero elapsed time.
            if (recordingStartTime < 0) {
                time = 0;
            } else {
                time = SystemClock.elapsedRealtime() - recordingStartTime;
            }
            // Example: 75300 ms gives minute 1, second 15 and tenth 3, shown as "1:15.3".
            long minute = time / 60000;
            long seconds = (time / 1000) % 60;
            String secondsText = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
            holder.infoText.setText(minute + ":" + secondsText + "." + (time / 100) % 10 + "  Click to stop recording");
            // Posting with zero delay reruns the tick on the next pass of the message queue, so
            // the text refreshes continuously while recording.
            if(recording)
                delayHandler.postDelayed(this, 0);
            else
                holder.infoText.setText("Click to start recording");

        }
    }

    /**
     * Passes the temporary recording file and the shared progress dialog to a background thread;
     * getView must have created progressDialog first.
     */
    public final void synchronizeGreeting(){
        new SynchronizeGreetingThread(greetingManager, new File(StorageUtils.getStoragePath("temp/"), "greeting_voicemail_temporary.mp3"), progressDialog).start();
    }

    /**
     * Caches the row's child views and is stored as the view's tag, so a reused view skips the
     * lookups.
     */
    public class ViewHolder {
        public ImageButton recordButton;
        public TextView infoText;
        public RelativeLayout recorderLayout;
        public LinearLayout deleteLayout;
        public LinearLayout playLayout;
        public ImageView stopPlayIcon;
    }



    @Override
    public View getView(View convertView, ViewGroup parent) {
        View view = super.getView(convertView, parent);
        final ViewHolder holder;
        // Created once per preference and made non-cancelable, so the back key cannot close it
        // while the greeting loads.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
        }
        // A null tag means a freshly inflated view. A new GreetingManager is created only in this
        // branch, so a reused view keeps the existing one.
        if(view.getTag() == null) {
            holder = new ViewHolder();
            view.setTag(holder);

            new Handler();
            greetingManager = new GreetingManager();
            holder.recordButton = ((ImageButton) view.findViewById(R.id.nagrywaj));
            holder.infoText = (TextView) view.findViewById(R.id.info_text);
            holder.recorderLayout = ((RelativeLayout) view.findViewById(R.id.recorder));
            holder.deleteLayout = ((LinearLayout) view.findViewById(R.id.greeting_voicemail_delete));
            holder.playLayout = ((LinearLayout) view.findViewById(R.id.greeting_voicemail_play));
            holder.stopPlayIcon = (ImageView) view.findViewById(R.id.greeting_voicemail_stop_play_icon);
        }else
            holder = (ViewHolder) view.getTag();


        // Runs on every getView call, so each rebind releases the old player and loads the
        // greeting again.
        setupPlayer(holder);

        holder.infoText.setText("Press to start recording");
        holder.recordButton.setOnClickListener(new VoicemailRecordClickListener(this, holder));
        greetingManager.listener = new GreetingListener(this, holder);
        // Must be set before startRecording runs the timer, which writes into holder.infoText.
        timerTask.holder = holder;


        return view;
    }

    /**
     * Releases any previous player, registers prepared, completion and error callbacks, points the
     * player at the greeting URL and prepares it asynchronously. It then shows the progress dialog
     * with state 2. The recorder area is made visible and the play toggle is attached only once
     * preparation succeeds.
     */
    public final void setupPlayer(final ViewHolder holder){
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new AuthorizedMediaPlayer();
        progressDialog.dismiss();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (progressDialog.isShowing() && state == 2)
                    progressDialog.dismiss();

                holder.recorderLayout.setVisibility(View.VISIBLE);

                holder.playLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Stopping pauses and rewinds instead of calling stop, so the prepared
                        // player can start again without being prepared again.
                        if(mediaPlayer.isPlaying()){
                            mediaPlayer.pause();
                            mediaPlayer.seekTo(0);
                            holder.stopPlayIcon.setBackgroundResource(R.drawable.play_arrow);
                        }else{
                            mediaPlayer.start();
                            holder.stopPlayIcon.setBackgroundResource(R.drawable.button_stop);
                        }
                    }
                });
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.stopPlayIcon.setBackgroundResource(R.drawable.play_arrow);
            }
        });

        String url  = VippieApplication.getAppState().buildUrl("/voicemail/greeting");


        Uri greetingUri = Uri.parse(url);
        try {
            mediaPlayer.setDataSource(getContext(), greetingUri);

            // prepareAsync returns immediately; onPrepared or onError arrives later.
            mediaPlayer.prepareAsync();
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Resets the player after a failure; returning false also makes MediaPlayer
                    // call the completion listener.
                    mediaPlayer.reset();
                    if (progressDialog.isShowing() && state == 2)
                        progressDialog.dismiss();
                    return false;
                }
            });
            progressDialog.setMessage("Synchronize greeting voicemail");
            progressDialog.show();
            // Set after show, so the callbacks that arrive later may dismiss the dialog.
            state = 2;
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion runs on its own thread through the shared GreetingManager, whose
                // listener getView set.
                new DeleteGreetingThread(greetingManager).start();
            }
        });
        // Timeout: if the dialog is still showing five seconds after setup, the player is reset to
        // abandon preparation and the dialog is closed.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog.isShowing()) {
                    mediaPlayer.reset();
                    progressDialog.dismiss();
                }
            }
        }, 5000);
    }

}
