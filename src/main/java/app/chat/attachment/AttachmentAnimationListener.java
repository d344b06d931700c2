/*
 * Clears a message's marked flag in the shared MessageState once an attachment animation ends, so
 * the mark lasts only while the animation runs.
 */
package app.chat.attachment;

import android.view.animation.Animation;

public class AttachmentAnimationListener implements Animation.AnimationListener
{

  public final MessageState tracker;
  public final long id;

  public AttachmentAnimationListener(VideoEntry videoEntry, MessageState tracker, long id)
  {
    this.tracker = tracker;
    this.id = id;
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {

  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    // Removing an id that was never marked leaves the set unchanged.
    tracker.setMarked(id, false);
  }

}
