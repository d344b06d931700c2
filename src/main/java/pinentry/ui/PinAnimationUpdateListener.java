/*
 * Writes each animated value into slot index of the edit text's o array, then invalidates the view
 * so it redraws with that value.
 */
package pinentry.ui;

import android.animation.ValueAnimator;

import com.alimuzaffar.lib.pin.PinEntryEditText;

public class PinAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final PinEntryEditText editText;
    public final int index;

    public PinAnimationUpdateListener(PinEntryEditText editText, int index) {
        this.editText = editText;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast fails.
        Float value = (Float) animation.getAnimatedValue();
        editText.o[index] = value.floatValue();
        editText.invalidate();
    }
}
