/*
 * Starts audio playback as soon as the MediaPlayer finishes preparing, and swaps the holder's play
 * button to a stop icon to show that playback is running.
 */
package app.chat.attachment;

import android.media.MediaPlayer;

import com.cloudphone.xwebphone.R;

public class AudioPreparedListener implements MediaPlayer.OnPreparedListener
{
  public final AudioEntry.AudioViewHolder holder;

  public AudioPreparedListener(AudioEntryCache entryCache, AudioEntry.AudioViewHolder holder)
  {
    this.holder = holder;
  }

  @Override
  public void onPrepared(MediaPlayer mp)
  {
    mp.start();
    int resource = R.drawable.ic_stop_grey600_48dp;
    holder.playButton.setBackgroundResource(resource);
  }
}
