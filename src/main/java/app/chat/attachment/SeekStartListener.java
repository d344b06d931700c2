/*
 * Moves a prepared MediaPlayer to the stored position with seekTo, without starting playback.
 */
package app.chat.attachment;

import android.media.MediaPlayer;

public class SeekStartListener implements MediaPlayer.OnPreparedListener
{
  public final int position;

  public SeekStartListener(AudioEntryCache entryCache, int position)
  {
    this.position = position;
  }

  @Override
  public void onPrepared(MediaPlayer mp)
  {
    mp.seekTo(position);
  }
}
