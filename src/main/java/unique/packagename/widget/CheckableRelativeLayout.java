/*
 * RelativeLayout that acts as one Checkable for all the Checkable views nested inside it. After
 * inflation it gathers those views recursively. setChecked gives each of them the same state and
 * tells the listener. toggle flips each one. Both do nothing while enabledToCheck is false.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
	/**
	 * When false, setChecked and toggle leave all state unchanged.
	 */
	public boolean enabledToCheck;
	public boolean checked;
	/**
	 * Filled only once, in onFinishInflate, so views added later are not included.
	 */
	public List<Checkable> checkables;
	public OnCheckedChangeListener checkedChangeListener;

	public interface OnCheckedChangeListener {

		/**
		 * 
		 * @param view
		 *            The view
		 * @param b
		 *            The new checked state
		 */
		public abstract void onCheckedChanged(CheckableRelativeLayout view, boolean b);
	}

	public CheckableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initState();
	}

	/**
	 * Depth-first. A view that is both Checkable and a ViewGroup is added, and its children are
	 * searched as well.
	 */
	public final void collectCheckables(View v) {
		if (v instanceof Checkable) {
			checkables.add((Checkable) v);
		}

		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			int count = vg.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = vg.getChildAt(i);
				collectCheckables(child);
			}
		}
	}

	public final void initState() {
		enabledToCheck = true;
		checked = false;
		checkables = new ArrayList<Checkable>(5);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			collectCheckables(view);
		}
	}

	@Override
	public void setChecked(boolean on) {
		if (enabledToCheck) {
			checked = on;
			for (Checkable c : checkables)
				c.setChecked(on);
			if (checkedChangeListener != null) {
				checkedChangeListener.onCheckedChanged(CheckableRelativeLayout.this, checked);
			}
		}
	}

	public void setEnabledToCheck(boolean enabledToCheck) {
		this.enabledToCheck = enabledToCheck;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	@Override
	public void toggle() {
		if (enabledToCheck) {
			checked = !checked;
			for (Checkable c : checkables) {
				c.toggle();
			}
		}
	}
}
