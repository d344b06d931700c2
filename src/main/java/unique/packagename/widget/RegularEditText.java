package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;

import c.b.i.j_2;

/**
 * Edit text that adds nothing beyond its superclass constructor.
 */
public class RegularEditText extends j_2{

	public RegularEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (this.isInEditMode() == true)
			return;
	}

}
