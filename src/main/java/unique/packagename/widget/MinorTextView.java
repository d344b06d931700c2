package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;

import c.b.i.v;

/**
 * Text view that adds nothing beyond its superclass constructor.
 */
public class MinorTextView extends v{

	public MinorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (this.isInEditMode() == true)
			return;
	}

}
