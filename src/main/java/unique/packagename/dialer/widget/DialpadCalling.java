/*
 * A Dialpad that inflates the calling_dialpad layout instead of the dialer layout, and uses layout
 * id 0 in the editor preview.
 */
package unique.packagename.dialer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.cloudphone.xwebphone.R;

public class DialpadCalling extends Dialpad{

	public DialpadCalling(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public int getLayoutId() {
		if(isInEditMode()){
            return 0;
        }
		return R.layout.calling_dialpad;
	}
	
}
