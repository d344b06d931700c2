/*
 * A multi-tap dialpad key built from layout attributes, behaving as MultiTapButton with no
 * behaviour of its own added.
 */
package unique.packagename.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;

import app.dialpad.keys.MultiTapButton;

public class DialpadButtonVippie extends MultiTapButton {
    
    public DialpadButtonVippie(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    private void setCustomFont(Context context) {
    }
}
