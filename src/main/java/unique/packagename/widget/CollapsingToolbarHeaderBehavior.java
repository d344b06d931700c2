/*
 * CoordinatorLayout behavior that ties a CollapseActionBarView to a sibling AppBarLayout. Whenever
 * the app bar moves, updateHeader works out the fraction scrolled. From that fraction it sets the
 * bar's vertical position, left margin, title text size and visibility. Dimension resources are
 * loaded on the first update and kept in fields.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cloudphone.xwebphone.R;
import com.google.android.material.appbar.AppBarLayout;

public class CollapsingToolbarHeaderBehavior
		extends CoordinatorLayout.Behavior {
	public Context context;
	/**
	 * Tracks whether the bar is hidden, so visibility changes only when the bar crosses the fully
	 * collapsed state.
	 */
	public boolean collapsed;
	public int startMarginLeft;
	public int endMarginLeft;
	public int endMarginRight;
	public int startMarginBottom;
	public float endTextSize;
	public float startTextSize;
	public CollapsingToolbarHeaderBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public boolean isAppBar(View v){
		return v instanceof AppBarLayout;
	}

	public boolean updateHeader(CollapseActionBarView bar, View appl){
		// A stored 0 means the value is not loaded yet, so a resource that really is 0 is read
		// again on each update.
		if(startMarginLeft == 0){
			startMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
		}
		if(endMarginLeft == 0){
			endMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
		}
		if(startMarginBottom == 0){
			startMarginBottom = context.getResources().getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
		}
		if(endMarginRight == 0){
			endMarginRight = context.getResources().getDimensionPixelOffset(R.dimen.header_view_end_margin_right);			
		}
		if(startTextSize == 0){
			endTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_end_text_size);
		}
		if(startTextSize == 0){
			startTextSize = context.getResources().getDimensionPixelSize(R.dimen.header_view_start_text_size);
		}
				
		//Range of motion is 0  ->  -totalScrollRange
		int	totalScrollRange = ((AppBarLayout) appl).getTotalScrollRange();
		// getY runs from 0 to -totalScrollRange. Example: y = -150 with range 300 gives 0.5.
		float percentage = Math.abs(appl.getY()) / ((float) totalScrollRange); // <- This value is the percentage you have scrolled up given in decimal ([0,1]) 
		// The bar sits on the app bar's bottom edge and is raised by half the difference between
		// toolbar height and bar height, scaled by the fraction. Example: height 400, y -150, bar
		// 60, toolbar 112 gives 190 - 52 * 0.5 / 2 = 177.
		float childPosition = appl.getHeight()
				+ appl.getY()
				- bar.getHeight()
				- (getToolbarHeight(context) - bar.getHeight()) * percentage / 2;
		
		// Lifts the bar by startMarginBottom when fully expanded, and the lift shrinks to 0 at
		// full collapse.
		childPosition -= (1.0f - percentage) * startMarginBottom;
		ViewGroup.MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) bar.getLayoutParams();
		// Margin and text size change only in the second half of the scroll, where x goes from 0
		// to 1. Example: range 300, y -225 gives x = (225 - 150) / 150 = 0.5, so the left margin
		// becomes startMarginLeft + half of endMarginLeft. totalScrollRange/2 is integer division.
		if(Math.abs(appl.getY()) >= totalScrollRange/ 2){
			float x = (Math.abs(appl.getY())-totalScrollRange/ 2)/(Math.abs(totalScrollRange/ 2));
			lp.leftMargin = (int) (endMarginLeft * x) + startMarginLeft;
			float textSize = startTextSize + (endTextSize - startTextSize)*x;
			bar.setTextSize(textSize);
		}else{
			lp.leftMargin = startMarginLeft;
		}
		
		lp.rightMargin = endMarginRight;
		bar.setLayoutParams(lp);

		
		//Sets the bar somewhere on top of the dependency, how high is determined by the percentage you have scrolled
		bar.setY(childPosition);

		// The bar is hidden only at exactly 1 and shown again as soon as the fraction drops below
		// 1.
		if (collapsed && percentage < 1) {
			bar.setVisibility(View.VISIBLE);
			collapsed = false;
		}
		else if (!collapsed && percentage == 1) {
			bar.setVisibility(View.GONE);
			collapsed = true;
		}
		
		// Returning true tells CoordinatorLayout that the child's position changed.
		return true;
	}
	
	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
			// The child must be a CollapseActionBarView, or this cast throws ClassCastException.
			CollapseActionBarView actionBarView = (CollapseActionBarView) child;
			return isAppBar(dependency);
    }

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		return updateHeader((CollapseActionBarView) child, dependency);
	}

	/**
	 * Resolves the theme's actionBarSize to pixels, or gives 0 if the theme does not define it. It
	 * is called on every update.
	 */
	private int getToolbarHeight(Context context) {		
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
			actionBarHeight =  TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());			
		}
		
		return actionBarHeight;
	}
}
