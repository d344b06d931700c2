/*
 * Holds one MediaPlayer shared by the audio rows of a list, plus the state around it. playingId is
 * the event whose source is loaded, currentId a pending play request, progressCache the saved
 * position of each paused event, and listener the row that receives progress updates. play
 * toggles, switches or resumes tracks, saving the outgoing track's position so a later play
 * resumes there through seekOnPrepared. scheduleProgress posts updates to the UI thread from a
 * Timer, and destroy tears down the timer and the player.
 */
package app.chat.attachment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.cloudphone.xwebphone.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import app.cache.store.Destroyable;
import app.logging.AppLogger;
import androidx.collection.LongSparseArray;

public class AudioEntryCache implements Destroyable {
	
	public interface PlaybackListener {
	}
    
    /**
     * Positions and durations are the millisecond values MediaPlayer returns; the Uri argument is
     * not stored.
     */
    public class ProgressInfo {
		public int position;
		public int duration;

		public ProgressInfo(Uri uri, int position, int duration) {
			this.position = position;
			this.duration = duration;
		}
	}


	public long currentId = -1;
	public PlaybackListener listener;
	public Timer progressTimer;
	public LongSparseArray<ProgressInfo> progressCache = new LongSparseArray<ProgressInfo>();
	public MediaPlayer player;
    public long playingId = -1;
    
	public AudioEntryCache() {
		// make sure our media player is ready
		player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	@Override
    public void destroy() {
        // The listener is cleared first, so a timer task already running sees null and returns
        // without posting an update.
        listener = null;
        if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
		
		if (player != null) {
			player.pause();
            player.reset();
			player.release();
			player = null;
		}
    }
    
    public void play(final long eventId, Uri uri, final Context context, final AudioEntry.AudioViewHolder holder) {
		// A Uri without a path returns before any state changes.
		if (uri.getPath() == null)
			return;
        // While playing, the same event pauses and saves its position; any other event saves the
        // current position under playingId and loads the new one. While idle, with nothing loaded
        // the event is prepared from the start, and the loaded event simply resumes. Any other
        // event is loaded and resumes from its saved position if one exists.
        if (player.isPlaying()) {
            player.pause();
            if (eventId == playingId) {
                progressCache.put(eventId, new ProgressInfo(uri, player.getCurrentPosition(), player.getDuration()));
            }
            else {
				progressCache.put(playingId, new ProgressInfo(uri, player.getCurrentPosition(), player.getDuration()));
                player.reset();
                prepareSource(context, eventId, uri);
                if (playingId != eventId)
                    return;
                player.prepareAsync();
				if (progressCache.get(eventId, null) != null) {
                    seekOnPrepared(progressCache.get(eventId, null).position, holder);
                } else {
                    player.setOnPreparedListener(new AudioPreparedListener(this, holder));
                }
            }
            holder.playButton.setBackgroundResource(R.drawable.ic_play_grey600_48dp);
        } 
        else {
            if (playingId < 0) {
                prepareSource(context, eventId, uri);
                // prepareSource sets playingId back to -1 when the data source fails, so this
                // check stops before preparing a player with no source.
                if (playingId != eventId)
                    return;
                player.setOnPreparedListener(new AudioPreparedListener(this, holder));
                player.prepareAsync();
            } 
            else if (eventId == playingId) {
                player.start();
                holder.playButton.setBackgroundResource(R.drawable.ic_stop_grey600_48dp);
            } 
            else {
                player.reset();
                prepareSource(context, eventId, uri);
                if (playingId != eventId)
                    return;
				player.prepareAsync();
				if (progressCache.get(eventId, null) != null) {
                    seekOnPrepared(progressCache.get(eventId, null).position, holder);
                } 
				else {
                    player.setOnPreparedListener(new AudioPreparedListener(this, holder));
                }
            }
        }

		// Clears the saved position and stops progress updates when the track finishes, but only
		// if a saved position exists for it. A later scheduleProgress replaces this listener with
		// an AudioCompletionListener.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (progressCache.get(eventId) != null) {
					progressCache.remove(eventId);
					if (progressTimer != null) {
						progressTimer.cancel();
						progressTimer.purge();
						progressTimer = null;
					}
					listener = null;
				}
			}
		});
    }

    /**
     * The callback seeks to the saved millisecond position before starting, so a track switched
     * back to resumes where it was paused.
     */
    public final void seekOnPrepared(final int progress, final AudioEntry.AudioViewHolder holder) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.seekTo(progress);
                mp.start();
                holder.playButton.setBackgroundResource(R.drawable.ic_stop_grey600_48dp);
            }
        });
    }

    /**
     * playingId changes before setDataSource and goes back to -1 when the source fails. The
     * IOException is logged.
     */
    public final void prepareSource(Context context, long eventId, Uri uri) {
        playingId = eventId;
        try {
            player.setDataSource(context, uri);
        } catch (IOException e) {
            AppLogger.log.error("AudioEntryCache" , e);
            playingId = -1;
        }
    }

    /**
     * Does nothing without a listener. The timer is created once and reused, and each call
     * schedules a single run 100 ms later. That run reads listener and player into locals, so a
     * concurrent destroy that nulls the fields cannot change them mid-run, and it skips the update
     * once the activity is finishing.
     */
    public void scheduleProgress() {
        if (listener != null) {
			if (progressTimer == null) {
                progressTimer = new Timer();
            }
            progressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
                    PlaybackListener _listener = listener;
                    MediaPlayer _player = player;
                    if (_listener == null)
                        return;
                    AudioPlaybackHolder playbackHolder = (AudioPlaybackHolder) _listener;
                    if (playbackHolder.activity != null) {
                        if (!playbackHolder.activity.isFinishing()) {
                            playbackHolder.activity.runOnUiThread(new AudioProgressUpdater(playbackHolder, _player));
                        } 
                    }
                }
			}, 100);
            AudioPlaybackHolder holder = (AudioPlaybackHolder) listener;
		    AudioCompletionListener _listener = new AudioCompletionListener(holder);
		    player.setOnCompletionListener(_listener);
        }
    }
}
