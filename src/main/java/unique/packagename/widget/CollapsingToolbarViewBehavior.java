/*
 * CoordinatorLayout behavior that keeps an ActionBarView tied to a sibling AppBarLayout. Each time
 * the app bar moves, updateView uses the fraction scrolled to place the bar vertically and to
 * widen its left margin. It uses the same position formula as CollapsingToolbarHeaderBehavior but
 * does not change text size or visibility.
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

public class CollapsingToolbarViewBehavior
		extends CoordinatorLayout.Behavior {
	public Context context;
	public int startMarginLeft;
	public int endMarginLeft;
	public int endMarginRight;
	public int startMarginBottom;
	public CollapsingToolbarViewBehavior(Context context, AttributeSet attrs) {
		this.context = context;
	}

	public boolean isAppBar(View v){
		return v instanceof AppBarLayout;
	}

	public boolean updateView(ActionBarView bar, View appl){
		// Reloads only the dimensions still at 0, so resources are read on the first update and
		// skipped later.
		loadDimensions();
		
		//Range of motion is 0  ->  -totalScrollRange
		int	totalScrollRange = ((AppBarLayout) appl).getTotalScrollRange();
		// The fraction runs from 0 when expanded to 1 when collapsed. Example: y = -75 with range
		// 300 gives 0.25.
		float percentage = Math.abs(appl.getY()) / ((float) totalScrollRange); // <- This value is the percentage you have scrolled up given in decimal ([0,1]) 
		// Example: height 400, y -75, bar 60, toolbar 112 gives 265 - 52 * 0.25 / 2 = 258.5,
		// before the bottom margin is taken off.
		float childPosition = appl.getHeight()
				+ appl.getY()
				- bar.getHeight()
				- (getToolbarHeight(context) - bar.getHeight()) * percentage / 2;
		
		childPosition -= (1.0f - percentage) * startMarginBottom;
		ViewGroup.MarginLayoutParams lp = (CoordinatorLayout.LayoutParams) bar.getLayoutParams();

		// The margin grows in a straight line over the whole scroll. Example: fraction 0.25,
		// endMarginLeft 80, startMarginLeft 16 gives 20 + 16 = 36.
		lp.leftMargin = (int) (endMarginLeft * percentage) + startMarginLeft;
		lp.rightMargin = endMarginRight;
		bar.setLayoutParams(lp);
		
		//Sets the bar somewhere on top of the dependency, how high is determined by the percentage you have scrolled
		bar.setY(childPosition);

		return true;
	}

	/**
	 * A stored 0 means not loaded, so a dimension that is really 0 is read again every time.
	 */
	public final void loadDimensions(){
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
	}
	
	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
			// The child must be an ActionBarView, or this cast throws ClassCastException.
			ActionBarView actionBarView = (ActionBarView) child;
			return isAppBar(dependency);
    }

	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		return updateView((ActionBarView) child, dependency);
	}

	/**
	 * Resolves the theme's actionBarSize to pixels, or gives 0 if the theme does not define it.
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
