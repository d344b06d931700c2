/*
 * Row layout whose checked state is that of one radio button it holds, so a list that checks
 * Checkable rows drives the radio directly.
 */
package unique.packagename.features.transfer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Linear layout with a check-able interface.
 */
public class AmountsRow extends LinearLayout implements Checkable {
	public RadioButton radio;

	public AmountsRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return radio.isChecked();
	}

	@Override
	public void setChecked(boolean isChecked) {
		radio.setChecked(isChecked);
	}

	/**
	 * Must be called before isChecked, setChecked or toggle, since all three read radio directly.
	 */
	public void setRadio(RadioButton radioButton) {
		radio = radioButton;
	}

	@Override
	public void toggle() {
		radio.setChecked(!radio.isChecked());
	}
}
