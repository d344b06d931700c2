/*
 * Edit text inflated from XML; its constructor only passes context and attributes to
 * AppCompatEditText.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class RegularEditText extends AppCompatEditText{

	public RegularEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (this.isInEditMode() == true)
			return;
	}

}
