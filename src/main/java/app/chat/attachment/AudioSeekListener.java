/*
 * Turns a seek-bar release on an audio row into player actions on the shared AudioEntryCache. Only
 * onStopTrackingTouch acts. It maps the bar percent to a millisecond position and saves it in the
 * cache's progressCache under the track's id. It then either seeks the current track, or resets
 * the player and prepares the tapped track so that it starts at the saved position.
 */
package app.chat.attachment;

import android.content.Context;
import android.net.Uri;
import android.widget.SeekBar;

import unique.packagename.events.data.AudioAttachmentEventData;
import app.util.StringHelpers;

public class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AudioEntry.AudioViewHolder item;
    /**
     * Typed as Object but cast to AudioEntryCache on release, so anything else passed here fails
     * with ClassCastException.
     */
    public final Object playerHolder;
    public final Context context;
    /**
     * Length in milliseconds used to map the bar when the player reports no duration.
     */
    public final int fallbackDuration;

    public AudioSeekListener(AudioEntry adapter, AudioEntry.AudioViewHolder item,
                      Object playerHolder, Context context, int fallbackDuration) {
        this.item = item;
        this.playerHolder = playerHolder;
        this.context = context;
        this.fallbackDuration = fallbackDuration;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        AudioAttachmentEventData eventData = (AudioAttachmentEventData) item.event;
        String sourceFile = eventData.getPath();
        if (StringHelpers.fileExists(sourceFile)) {
            AudioEntryCache cache = (AudioEntryCache) playerHolder;
            long eventId = eventData.eventId;
            Uri uri = Uri.parse(sourceFile);
            int progress = seekBar.getProgress();
            // A file path that parses to no URI path is ignored entirely.
            if (uri.getPath() != null) {
                // while the player reports no duration, seek within the given fallback length
                int position;
                if (cache.player.getDuration() <= 0) {
                    // For example, a fallback of 30000 ms at progress 50 gives 15000. With a real
                    // duration of 60000 and progress 40, the position is 24000.
                    position = fallbackDuration * progress / 100;
                } else {
                    position = cache.player.getDuration() * progress / 100;
                }
                // The immediate seek applies only to the track the player already holds. Another
                // row's position is only stored.
                if (eventId == cache.playingId) {
                    cache.player.seekTo(position);
                }
                if (cache.player.isPlaying()) {
                    long playingId = cache.playingId;
                    // Same track while playing: the new position is saved and handed to
                    // seekOnPrepared with this row.
                    if (eventId == playingId) {
                        cache.progressCache.put(eventId,
                                cache.new ProgressInfo(uri, position, cache.player.getDuration()));
                        cache.seekOnPrepared(cache.progressCache.get(eventId, null).position, item);
                    } else {
                        // Switching tracks mid-play saves the old track's current position under
                        // its own id first, so it can resume there later.
                        cache.progressCache.put(playingId,
                                cache.new ProgressInfo(uri, cache.player.getCurrentPosition(), cache.player.getDuration()));
                        cache.player.reset();
                        cache.prepareSource(context, eventId, uri);
                        // The method returns unless prepareSource left playingId equal to this
                        // event's id. prepareAsync and the listeners are then skipped.
                        if (cache.playingId != eventId)
                            return;
                        cache.player.prepareAsync();
                        // A saved position is always there, because it was put at the start of the
                        // mapping. The AudioPreparedListener branch runs only if that entry is
                        // gone.
                        if (cache.progressCache.get(eventId, null) != null) {
                            cache.seekOnPrepared(cache.progressCache.get(eventId, null).position, item);
                        } else {
                            cache.player.setOnPreparedListener(new AudioPreparedListener(cache, item));
                        }
                    }
                } else if (eventId == cache.playingId) {
                    cache.progressCache.put(eventId,
                            cache.new ProgressInfo(uri, position, cache.player.getDuration()));
                    int savedPosition = cache.progressCache.get(eventId, null).position;
                    cache.player.setOnPreparedListener(new SeekStartListener(cache, savedPosition));
                } else {
                    cache.progressCache.put(eventId,
                            cache.new ProgressInfo(uri, position, cache.player.getDuration()));
                    cache.player.reset();
                    cache.prepareSource(context, eventId, uri);
                    if (cache.playingId != eventId)
                        return;
                    cache.player.prepareAsync();
                    if (cache.progressCache.get(eventId, null) != null) {
                        int savedPosition = cache.progressCache.get(eventId, null).position;
                        cache.player.setOnPreparedListener(new SeekStartListener(cache, savedPosition));
                    }
                }
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
}
