/*
 * ViewPager whose swipe paging can be switched off. While pagingEnabled is false, both touch hooks
 * return false, so the pager neither intercepts touches from its children nor consumes its own,
 * and swipes never change the page. setCurrentItem is not affected by this flag.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MotorTrackerViewPager extends ViewPager {

	public boolean pagingEnabled = true;
	
	public MotorTrackerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return this.pagingEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.pagingEnabled ? super.onTouchEvent(event) : false;
	}

	/**
	 * Enables or disables paging by touch events
	 * @param enabled whether touch events are handled
	 */
	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

}
