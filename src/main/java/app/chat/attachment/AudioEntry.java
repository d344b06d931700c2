/*
 * Binds chat rows for audio attachments and drives playback through an AudioEntryCache that
 * getListener creates and that comes back as the Destroyable holder. newView inflates the row and
 * fills the AudioViewHolder. bindView restores the seek bar and play button from the cache's saved
 * positions or the live player. It then calls startPlayback to re-attach the playing row, so
 * progress updates reach the views currently on screen. When the cache's currentId names this
 * event, bindView starts playback once the local file exists and then clears that request.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.io.File;

import app.cache.store.Destroyable;
import app.events.ui.CursorContext;
import app.util.StringHelpers;
import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.entry.IEntryTypeProvider;
import unique.packagename.service.cloud.MyFirebaseMessagingService;
import androidx.appcompat.app.AppCompatActivity;

public class AudioEntry extends EventEntry {

	public static class AudioViewHolder extends ViewHolder {
		public ProgressBar progressBar;
		public SeekBar seekBar;
		public ImageView playButton;
		public TextView durationText;

		public AudioViewHolder(Destroyable h) {
			super(h);
		}
	}

	@Override
	public void bindView(View view, final Context context, final Cursor cursor, final CursorContext cursorContext, final Destroyable holder) {
		
		super.bindView(view, context, cursor, cursorContext, holder);

		AudioViewHolder viewHolder = (AudioViewHolder) view.getTag();
		final AudioAttachmentEventData data = (AudioAttachmentEventData) viewHolder.event;
		
		// data4 is parsed as an int and given to the same formatter as MediaPlayer.getDuration().
		// An empty value clears the label and leaves the seek bar maximum at 0; a non-numeric one
		// throws NumberFormatException.
		String duration = data.getDataValue("data4");

		int maxProgress = 0;

		if (TextUtils.isEmpty(duration)) {
			viewHolder.durationText.setText(null);
		} else {
			viewHolder.durationText.setText(MyFirebaseMessagingService.MessagingUtils.formatDuration(Integer.parseInt(duration)));
			maxProgress = Integer.parseInt(duration);
		}
		viewHolder.seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this, viewHolder, holder, context, maxProgress));
		viewHolder.seekBar.setFocusable(false);
		
		AudioEntryCache cachedAdapter = (AudioEntryCache)holder;
		viewHolder.playButton.setOnClickListener(new AudioAttachmentClickListener(this, viewHolder, (AudioEntryCache) cachedAdapter, context));
		
		if (cachedAdapter != null) {
			float progress;
			AudioEntryCache.ProgressInfo progressInfo = cachedAdapter.progressCache.get(data.eventId, null);
			if (progressInfo != null){
				// Saved progress becomes a percentage: position 15000 of duration 60000 gives 25.
				progress = ((float) progressInfo.position / progressInfo.duration) * 100;
			} 
			else if (data.eventId != ((AudioEntryCache) cachedAdapter).playingId) {
				progress = 0;
			} 
			else {
				progress = ((float) cachedAdapter.player.getCurrentPosition() / cachedAdapter.player.getDuration()) * 100;
			}
			
			viewHolder.seekBar.setProgress((int) progress);

			// For the playing event the button mirrors the player, showing stop while playing and
			// play while paused, and startPlayback points progress updates at this recycled row's
			// views.
			boolean playing = (data.eventId == ((AudioEntryCache) cachedAdapter).playingId);
			if (playing && context instanceof Activity) {
				if (cachedAdapter.player.isPlaying()) {
					updatePlayButton(false, viewHolder);
				} else {
					updatePlayButton(true, viewHolder);
				}	
				startPlayback((Activity) context, viewHolder, cachedAdapter);
				
			} 
			else {
				updatePlayButton(true, viewHolder);
			}
		}
				
		// currentId holds a pending play request and is reset to -1 once handled, so later rebinds
		// of this row do not start playback again. While the local file is absent and the record
		// is dirty, only the spinner shows and the request stays pending.
		if (cachedAdapter.currentId == data.eventId) {
			if (!(new File(data.getLocalFilePath()).exists()) && data.isDirty()){
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.progressBar.setVisibility(View.GONE);
				
				String uriPath = data.getLocalFilePath();
				if (StringHelpers.fileExists(uriPath)) {
					cachedAdapter.play(data.eventId, Uri.parse(uriPath), context, viewHolder);
					startPlayback((AppCompatActivity) context, viewHolder, cachedAdapter);
				}
				
				cachedAdapter.currentId = -1;
			}
		}
		else {
			viewHolder.progressBar.setVisibility(View.GONE);
		}
	}


	
	/**
	 * The previous holder's button is first synced to the player's state. This row then becomes
	 * the listener, and a progress update is scheduled, which also installs an
	 * AudioCompletionListener for it.
	 */
	public final void startPlayback(Activity activity, AudioViewHolder holder, AudioEntryCache cache) {
		AudioPlaybackHolder audioHolder = new AudioPlaybackHolder(this, activity, cache, holder);
		if (cache.listener != null) {
			((AudioPlaybackHolder) cache.listener).audio.updatePlayButton(!cache.player.isPlaying(), ((AudioPlaybackHolder) cache.listener).viewHolder);
		}

		cache.listener = audioHolder;
		cache.scheduleProgress();
	}

	

	@Override
	public ViewHolder createViewHolder(Destroyable h) {
		return new AudioViewHolder(h);
	}
	
    /**
     * Each call creates a new AudioEntryCache with its own MediaPlayer; its destroy releases that
     * player.
     */
    @Override
    public Destroyable getListener() {
		return new AudioEntryCache();
    }

	@Override
	public View newView(LayoutInflater inflater, ViewGroup parent, Cursor cursor, IEntryTypeProvider.ViewMode viewMode, Destroyable holder) {

		View v;
		// Column 12 equal to 1 selects the layout named incoming; any other value selects the
		// outgoing one.
		final int outgoing = cursor.getInt(12);

		if (outgoing == 1) {
			v = super.inflateRow(inflater, cursor, R.layout.audio_attachement_incomming_item, viewMode, holder);
		} else {
			v = super.inflateRow(inflater, cursor, R.layout.audio_attachment_outgoing_item, viewMode, holder);
		}
		AudioViewHolder viewHolder = (AudioViewHolder) v.getTag();
		viewHolder.durationText = (TextView) v.findViewById(R.id.messages_list_row_audio_player_duration);
		viewHolder.playButton = (ImageView) v.findViewById(R.id.messages_list_row_image_audio_start_stop);
		viewHolder.seekBar = (SeekBar) v.findViewById(R.id.messages_list_row_audio_player_seek_bar);
		viewHolder.progressBar = (ProgressBar) v.findViewById(R.id.processing_progress);

		viewHolder.extraContainer = (FrameLayout) v.findViewById(R.id.tiny_component);

		return v;
	}
	
	/**
	 * true shows the play icon, false the stop icon.
	 */
	public final void updatePlayButton(boolean play, AudioViewHolder holder) {
		if (play)
			holder.playButton.setBackgroundResource(R.drawable.ic_play_grey600_48dp);
		else
			holder.playButton.setBackgroundResource(R.drawable.ic_stop_grey600_48dp);
	}

}
