/*
 * Supplies one shared Roboto Medium typeface, loaded from the app's assets, and applies it to any
 * TextView while keeping that view's current style. The font is loaded on first use and kept in a
 * static field, so VippieApplication.assetManager must be set before the first call.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import unique.packagename.VippieApplication;

public class TitleTextView extends AppCompatTextView {

	public static Typeface customTypeface;

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode()) {
			return;
		}
	}

	public static Typeface getCustomTypeface() {
		if (customTypeface == null) {
			customTypeface = Typeface.createFromAsset(
					VippieApplication.assetManager, "fonts/Roboto-Medium.ttf");
		}
		return customTypeface;
	}

	public static void setCustomFont(TextView textView) {
		Typeface tf = getCustomTypeface();

		// A view with no typeface has no style to keep, so the font is set on its own. Otherwise
		// the old style, such as bold, is passed along so the text stays bold in the new face.
		if (textView.getTypeface() != null)
			textView.setTypeface(tf, textView.getTypeface().getStyle());
		else
			textView.setTypeface(tf);
	}
}
