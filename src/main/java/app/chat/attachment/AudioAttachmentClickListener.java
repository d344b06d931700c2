/*
 * Handles a tap on an audio message row. If the attachment file exists on disk, it starts playback
 * through the shared AudioEntryCache and the adapter. If the file is missing and the event has no
 * pending changes, it marks the event full size, records its id as the cache's current id and
 * calls resetError on it. Otherwise it shows a long "file not ready" toast.
 */
package app.chat.attachment;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cloudphone.xwebphone.R;

import unique.packagename.events.data.AudioAttachmentEventData;
import app.util.StringHelpers;

public class AudioAttachmentClickListener implements View.OnClickListener {
    public final AudioEntry adapter;
    public final AudioEntry.AudioViewHolder item;
    public final AudioEntryCache playerHolder;
    public final Context context;

    public AudioAttachmentClickListener(AudioEntry adapter,
                                        AudioEntry.AudioViewHolder item,
                                        AudioEntryCache playerHolder, Context context) {
        this.adapter = adapter;
        this.item = item;
        this.playerHolder = playerHolder;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        AudioAttachmentEventData eventData = (AudioAttachmentEventData) item.event;
        String souceFile = eventData.getPath();
        if (StringHelpers.fileExists(souceFile)) {
            // The cache is given the event id, the file URI and this row before the adapter is
            // told to start playback with the same cache.
            this.playerHolder.play(eventData.eventId, Uri.parse(souceFile),
                    this.context, this.item);
            // The context is cast to Activity here, so this listener must be built with an
            // Activity context or the tap throws ClassCastException.
            adapter.startPlayback((Activity) this.context, this.item, this.playerHolder);
            this.playerHolder.player.isPlaying();
        } else if (!item.event.isDirty()) {
            ((AudioAttachmentEventData) item.event).setFullSize(true);
            this.playerHolder.currentId = eventData.eventId;
            this.item.event.resetError(this.context);
        } else {
            Toast.makeText(this.context, R.string.file_not_ready, Toast.LENGTH_LONG).show();
        }
    }
}
