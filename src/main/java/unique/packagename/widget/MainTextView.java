/*
 * Text view whose constructor applies setCustomFont to itself, except in the layout editor
 * preview, where isInEditMode returns true and the call is skipped.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class MainTextView extends AppCompatTextView {

	public MainTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (this.isInEditMode() == true)
			return;

		setCustomFont(this);
	}

	public static void setCustomFont(TextView textView) {
	}

}
