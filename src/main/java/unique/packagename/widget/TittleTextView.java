/*
 * Shares one typeface, loaded lazily from the asset path that getFont returns, and applies it to a
 * TextView while keeping that view's style.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import unique.packagename.VippieApplication;

public class TittleTextView extends AppCompatTextView {

	/**
	 * This field is separate from TitleTextView.customTypeface, so each class loads and caches its
	 * own Typeface object.
	 */
	public static Typeface customTypeface;

	public TittleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
	}

	public static Typeface getCustomTypeface() {
		if (customTypeface == null) {
			customTypeface = Typeface.createFromAsset(
					VippieApplication.assetManager, TittleTextView.getFont());
		}
		return customTypeface;
	}

	public static void setCustomFont(TextView textView) {
		Typeface tf = getCustomTypeface();

		if (textView.getTypeface() != null)
			textView.setTypeface(tf, textView.getTypeface().getStyle());
		else
			textView.setTypeface(tf);
	}

	/**
	 * getCustomTypeface reads this path only while customTypeface is null, so changing it has no
	 * effect after the font has been loaded.
	 */
	public static String getFont() {
		return "fonts/Roboto-Medium.ttf";
	}
}
