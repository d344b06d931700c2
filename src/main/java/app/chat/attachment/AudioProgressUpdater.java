/*
 * Runnable that makes one audio row's seek bar and duration text follow a MediaPlayer. It acts
 * only when the row's event is the cache's playing track. While the player is still playing it
 * asks the cache to schedule the next run, so updates repeat until playback stops.
 */
package app.chat.attachment;

import android.media.MediaPlayer;

import unique.packagename.service.cloud.MyFirebaseMessagingService.MessagingUtils;

public class AudioProgressUpdater implements Runnable {
    public final AudioPlaybackHolder owner;
    public final MediaPlayer player;

    public AudioProgressUpdater(AudioPlaybackHolder owner, MediaPlayer player) {
        this.owner = owner;
        this.player = player;
    }

    @Override
    public void run() {
        AudioEntryCache cache = owner.cache;
        AudioEntry.AudioViewHolder item = owner.viewHolder;
        // only the row of the track being played follows the player
        if (item.event.eventId == cache.playingId) {
            MediaPlayer player = this.player;
            if (player != null) {
                boolean playing = player.isPlaying();
                int currentPosition = player.getCurrentPosition();
                float percent = 0.0F;
                int duration = player.getDuration();
                // A zero duration leaves the percent at 0 and avoids dividing by zero. For
                // example, position 15000 of duration 60000 gives 25.0.
                if (duration != 0)
                    percent = (float) currentPosition / duration * 100.0f;
                // The bar only moves forward, so a lower reading never pulls the thumb back. The
                // text changes only while the player is playing.
                if (item.seekBar.getProgress() <= percent) {
                    item.seekBar.setProgress((int) percent);
                    if (player.isPlaying())
                        item.durationText.setText(MessagingUtils.formatDuration(currentPosition));
                }

                if (playing)
                    cache.scheduleProgress();
            }
        }
    }
}
