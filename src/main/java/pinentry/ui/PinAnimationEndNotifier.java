/*
 * On animation end, hands the edit text's current text to its w field cast to
 * PinCodeEntry.PinEnteredListener, through a; start, cancel and repeat are ignored.
 */
package pinentry.ui;

import android.animation.Animator;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import app.registration.ui.PinCodeEntry;

public class PinAnimationEndNotifier implements Animator.AnimatorListener {

  public final PinEntryEditText editText;

  public PinAnimationEndNotifier(PinEntryEditText editText) {
    this.editText = editText;
  }

  @Override
  public void onAnimationStart(Animator animation) {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    ((PinCodeEntry.PinEnteredListener) editText.w).a(editText.getText());
  }

  @Override
  public void onAnimationCancel(Animator animation) {
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }
}
