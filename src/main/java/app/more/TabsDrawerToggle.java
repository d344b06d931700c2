package app.more;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import c.b.c.b_2;

import app.base.TitleProvider;

import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Toggle that ties the current tab's options menu and the drawer fragment's saveOnStop flag to a
 * and b.
 */
public class TabsDrawerToggle extends b_2 {

    public final TabsFragmentActivity activity;

    public TabsDrawerToggle(TabsFragmentActivity tabsActivity, Activity activity,
                            DrawerLayout drawerLayout,
                            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = tabsActivity;
    }

    @Override
    public void a(View drawerView) {
        // Move the indicator to its open position and update its description
        g(1.0F);
        if (f) {
            int closeDesc = this.h;
            a_3.e(closeDesc);
        }
        // a hides the current tab's options menu and sets the more_menu title. It then clears
        // saveOnStop so MoreFragment.onStop skips its drawer call.
        int currentTabPosition = activity.viewPager.getCurrentItem();
        Fragment currentFragment = activity.pagerAdapter
                .s(currentTabPosition);
        currentFragment.setHasOptionsMenu(false);
        activity.getSupportActionBar().v(R.string.more_menu);
        // Rebuilds the menu so the hasOptionsMenu change takes effect immediately.
        activity.supportInvalidateOptionsMenu();
        activity.drawerFragment.saveOnStop = false;
    }

    @Override
    public void b(View drawerView) {
        // Move the indicator to its closed position and update its description
        g(0.0F);
        if (f) {
            int openDesc = g;
            a_3.e(openDesc);
        }
        int currentTabPosition = activity.viewPager.getCurrentItem();
        Fragment currentFragment = activity.pagerAdapter
                .s(currentTabPosition);
        // The current tab's fragment must implement TitleProvider, or this cast fails.
        String title = ((TitleProvider) currentFragment).getTitle(drawerView
                .getContext());
        // Make the menu available on top
        currentFragment.setHasOptionsMenu(true);

        activity.getSupportActionBar().w(title);
        activity.supportInvalidateOptionsMenu();
        // Restores saveOnStop so the drawer fragment's next onStop makes its drawer call.
        activity.drawerFragment.saveOnStop = true;
    }
}
