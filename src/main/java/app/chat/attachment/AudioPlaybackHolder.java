/*
 * Bundles the entry, activity, cache and row views that AudioEntryCache uses as its listener, so
 * timer tasks and completion handlers can reach the UI thread and update one specific row.
 */
package app.chat.attachment;

import android.app.Activity;

public class AudioPlaybackHolder implements AudioEntryCache.PlaybackListener {
    public final AudioEntry audio;
    public final Activity activity;
    public final AudioEntryCache cache;
    public final AudioEntry.AudioViewHolder viewHolder;

    public AudioPlaybackHolder(AudioEntry audioEntry, Activity activity, AudioEntryCache audioEntryCache, AudioEntry.AudioViewHolder viewHolder) {
        this.audio = audioEntry;
        this.activity = activity;
        this.cache = audioEntryCache;
        this.viewHolder = viewHolder;
    }
}
