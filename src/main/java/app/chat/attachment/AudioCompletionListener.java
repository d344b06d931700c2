/*
 * When playback finishes, rewinds the shared player to the start and resets the holder's row: seek
 * bar to 0, button to the play icon, and the duration label to the full length.
 */
package app.chat.attachment;

import android.media.MediaPlayer;

import unique.packagename.service.cloud.MyFirebaseMessagingService;

public class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlaybackHolder holder;

    public AudioCompletionListener(AudioPlaybackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.seekTo(0);
        this.holder.viewHolder.seekBar.setProgress(0);
        this.holder.audio.updatePlayButton(true, this.holder.viewHolder);
        this.holder.viewHolder.durationText.setText(MyFirebaseMessagingService.MessagingUtils.formatDuration(mp.getDuration()));
    }
}
