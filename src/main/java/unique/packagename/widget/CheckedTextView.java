/*
 * Checked text view that, outside the layout editor, passes itself to setCustomFont when it is
 * built. getCustomTypeface loads the Roboto Regular font from the app assets once and caches it in
 * a static field shared by all instances.
 */
package unique.packagename.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import unique.packagename.VippieApplication;

public class CheckedTextView extends AppCompatCheckedTextView {

	public static Typeface customTypeface;

	public CheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// isInEditMode is true in the layout preview, where the font setup is skipped.
		if (!isInEditMode()) {
			setCustomFont(this);
		}
	}

	public static Typeface getCustomTypeface() {
		// Needs VippieApplication.assetManager to be set before the first call.
		if (customTypeface == null) {
			customTypeface = Typeface.createFromAsset(VippieApplication.assetManager, "fonts/Roboto-Regular.ttf");
		}
		return customTypeface;
	}

	public static void setCustomFont(TextView tv) {
	}

}
