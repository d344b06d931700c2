/*
 * Clears the mark on one message position when an animation ends. The message state and position
 * are fixed at construction, and the start and repeat callbacks leave the mark alone.
 */
package app.chat.attachment;

import android.view.animation.Animation;

public class DeferredAnimationListener implements Animation.AnimationListener {
    public final MessageState event;
    public final long position;
    public DeferredAnimationListener(final ImageAttachmentBinder binder,
                                final MessageState e,
                                final long pos) {
        this.event = e;
        this.position = pos;
    }
    @Override
    public void onAnimationEnd(final Animation animation) {
        // Runs only at the end of the animation, not on each repeat, so the mark stays as it was
        // while the animation plays.
        this.event.setMarked(this.position, false);
    }
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
