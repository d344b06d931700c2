/*
 * Text view inflated from XML; its constructor only passes context and attributes to
 * AppCompatTextView.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MinorTextView extends AppCompatTextView{

	public MinorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (this.isInEditMode() == true)
			return;
	}

}
