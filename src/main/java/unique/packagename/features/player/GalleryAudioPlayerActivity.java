/*
 * Plays a chat audio attachment and lets the user page through audio messages for the same number.
 * onCreate reads the number and event from the intent, wires the views to listener objects that
 * receive this activity, and prepares a GalleryAudioPlayer on the event's local file. It then
 * starts a loader keyed by the event's type, which onCreateLoader maps to a query over free or
 * group chat rows with subtype 4. Each loaded cursor goes to bindCursor, which picks the current
 * row and shows an "n of m" status.
 */
package unique.packagename.features.player;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.cloudphone.xwebphone.R;

import app.base.BaseActivity;
import app.gallery.audio.GalleryAudioPlayer;
import app.gallery.audio.GalleryPlayerHost;
import app.gallery.audio.NextTrackClickListener;
import app.gallery.audio.PreviousTrackClickListener;
import app.gallery.audio.SeekBarListener;
import app.gallery.audio.SeekToProgressClickListener;
import app.gallery.audio.PauseClickListener;

import unique.packagename.events.EventsContract;
import unique.packagename.events.data.AudioAttachmentEventData;
import unique.packagename.events.data.EventData;

public class GalleryAudioPlayerActivity extends BaseActivity implements LoaderManager.LoaderCallbacks{

	public final static int defaultPosition = 0;
	/**
	 * Last bound cursor, kept so a reload can keep the same row position; null before the first
	 * load.
	 */
	public Cursor cursor = null;
	public String number;
	
	public TextView statusText;
	
	public SeekBar progressBar;

	public Button playButton;

	public Button pauseButton;

	public TextView currentTimeText;

	public TextView leftTimeText;

	public GalleryAudioPlayer audioPlayer;
	
	public void bindCursor (Cursor cursor) {
		// On the first load the scan starts at row 0 and stops at the first row whose column 0
		// equals the event id.
		if (this.cursor == null) {
			cursor.moveToFirst();
			EventData data = getIntent().getParcelableExtra("data");
			if (data != null) {
				// Move to the event that the player was opened with
				long eventId = ((AudioAttachmentEventData)data).eventId;
				while(!cursor.isAfterLast()) {
					if (cursor.getLong(0) == eventId)
						break;
					cursor.moveToNext();
				}
			}
		} else {
			// Later loads move to the old cursor's row index, so position 2 stays position 2 even
			// if the rows changed.
			cursor.moveToPosition(this.cursor.getPosition());
		}
		
		updatePagerStatus(cursor);
		
		this.cursor = cursor;
	}
			
	public final void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying) {
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Example: 75500 ms gives 75 s, so 1 minute and 15 seconds, "1:15". 65000 ms gives "1:05"
	 * because of the zero pad. Minutes are never wrapped into hours, so 3600000 ms gives "60:00".
	 */
	public final String formatTime(int millis) {
		int seconds = millis / 1000;
		int minutes = seconds / 60;
		seconds %= 60;
		
		String formattedTime = "" + Integer.toString(minutes) + ":";
			
		if (seconds < 10) {
			formattedTime = formattedTime + "0" + Integer.toString(seconds);
		} else {
			formattedTime = formattedTime + Integer.toString(seconds);
		}
		
		return formattedTime;
	}

	public final void updatePagerStatus (Cursor cursor) {
		// The position is zero-based, so row 0 of 5 passes 1 and 5 into the pager_status format.
		statusText.setText(String.format(getString(R.string.pager_status), cursor.getPosition() + 1, cursor.getCount()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		number = getIntent().getStringExtra("number");
		
		// Without data, filePath stays null and is passed to prepare as null.
		AudioAttachmentEventData data = (AudioAttachmentEventData)getIntent().getParcelableExtra("data");
		String filePath = null;
		if (data != null) {
			filePath = data.getLocalFilePath();
		}

		
		setContentView(R.layout.audio_player);

		statusText = (TextView)findViewById(R.id.viewer_status_text);
		progressBar = (SeekBar)findViewById(R.id.progress);
		playButton = (Button)findViewById(R.id.button_play);
		pauseButton = (Button)findViewById(R.id.button_pause);
		currentTimeText = (TextView)findViewById(R.id.current_time);
		leftTimeText = (TextView)findViewById(R.id.left_time);
		
		final GalleryAudioPlayer player = audioPlayer = new GalleryAudioPlayer();
		
		ImageView nextView = (ImageView)findViewById(R.id.next);
		ImageView prevView = (ImageView)findViewById(R.id.prev);
		// The next and previous controls are optional in the layout, and they get listeners only
		// when both exist.
		if (nextView != null && prevView != null) {
			nextView.setOnClickListener(new NextTrackClickListener(this));
			prevView.setOnClickListener(new PreviousTrackClickListener(this));
		}
		
		progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		
		playButton.setOnClickListener(new SeekToProgressClickListener(this));
		pauseButton.setOnClickListener(new PauseClickListener(this));
		
		// The host links the player back to this activity. It is set before progress updates start
		// and before the file is prepared.
		player.host = new GalleryPlayerHost(this);
		player.startProgressUpdates();
		player.prepare(filePath);
		
		if (data != null) {
			// The event type is the loader id, and onCreateLoader handles only 3 and 4. Without
			// data no loader starts and cursor stays null.
			getSupportLoaderManager().initLoader(data.type, null, this);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		switch (id) {
			case 3: {
				return new CursorLoader(this, EventsContract.FreeChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
						"number=? AND subtype in (4)",
						new String[] { number }, "timestamp");
			}
			case 4: {
				return new CursorLoader(this, EventsContract.GroupChatEvents.CONTENT_URI, EventsContract.ChatEvents.PROJECTION,
						"number=? AND subtype in (4)",
						new String[] { number }, "timestamp");
			}
		}
		return null;
	}
	
	@Override
	public void onLoadFinished (Loader loader, Object data) {
		bindCursor((Cursor)data);
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
		
	}
	
	@Override
	public void finish() {
		// Pauses the underlying player before the activity closes.
		audioPlayer.player.pause();
		super.finish();
	}
	
	@Override
	public String getTitleText() {
		return getString(R.string.audio_player);
	}
}
