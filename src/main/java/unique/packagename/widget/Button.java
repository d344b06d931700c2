/*
 * Button that can give touch feedback by vibrating and playing a SoundPool sound, and that centres
 * a lone left or right icon when it has no text. The vibrator is static and shared by all
 * instances. This class supplies no SoundPool, so only a subclass that overrides getSoundPool can
 * play a sound.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.logging.AppLogger;

public class Button extends AppCompatButton {

	/**
	 * Static, so setVibrator affects every Button, and detaching any one Button sets it back to
	 * null for all of them.
	 */
	public static Vibrator vibrator = null;
	/**
	 * -1 means no sound. playFeedback plays only when this is 0 or more and a SoundPool is
	 * present.
	 */
	public int soundIndex = -1;
	public boolean soundPending;

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setVibrator(Vibrator vibrator) {
		Button.vibrator = vibrator;
	}

	public void setSoundPending(boolean p) {
		soundPending = p;
	}

	/**
	 * Clears the pending flag first, vibrates for getVibrationTime milliseconds, then plays at
	 * full left and right volume with priority 1, no loop and normal rate. SoundPool.play returns
	 * 0 when it fails, and that value is logged.
	 */
	public void playFeedback() {
		soundPending = false;

		Vibrator vibrator = getVibrator();
		if (vibrator != null) {
			vibrator.vibrate(getVibrationTime());
		}
		SoundPool soundPool = getSoundPool();
		if (soundPool != null && soundIndex >= 0) {
			int streamId = soundPool.play(soundIndex, 1, 1, 1, 0, 1);
			AppLogger.log.error("Button: sound played 0->failed, was: " + streamId);

		} else {
			AppLogger.log.error("Button error playing button sound " + soundPool + soundIndex);
		}
	}

	public Vibrator getVibrator() {
		return vibrator;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		setOnTouchListener(null);
		setOnClickListener(null);
		setOnLongClickListener(null);
		vibrator = null;
	}

	public boolean isFeedbackEnabled() {
		return false;
	}

	public void clearFeedback() {

	}

	/**
	 * Returns null here, so unless a subclass overrides it, playFeedback always takes the logging
	 * branch.
	 */
	public SoundPool getSoundPool() {
		return null;
	}

	/**
	 * Vibration length in milliseconds.
	 */
	public int getVibrationTime() {
		return 30;
	}

	// Do not set text on Button when using this!
	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Drawable[] drawables = getCompoundDrawables();
		// centering the icon of a button without text
		if (drawables[0] != null && length() <= 0) {
			setPadding((w - drawables[0].getIntrinsicWidth()) / 2, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		} else if (drawables[2] != null && length() <= 0) {
			setPadding(getPaddingLeft(), getPaddingTop(), (w - drawables[2].getIntrinsicWidth()) / 2, getPaddingBottom());
		}
	}

	public void setSoundIndex(int soundIndex) {
		this.soundIndex = soundIndex;
	}
}
