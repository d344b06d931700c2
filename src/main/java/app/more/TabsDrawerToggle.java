package app.more;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.cloudphone.xwebphone.R;

import androidx.appcompat.app.ActionBarDrawerToggle;

import app.base.TitleProvider;

import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Toggle that ties the current tab's options menu and the drawer fragment's saveOnStop flag to the
 * drawer's opening and closing.
 */
public class TabsDrawerToggle extends ActionBarDrawerToggle {

    public final TabsFragmentActivity activity;

    public TabsDrawerToggle(TabsFragmentActivity tabsActivity, Activity activity,
                            DrawerLayout drawerLayout,
                            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = tabsActivity;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Move the indicator to its open position and update its description
        super.onDrawerOpened(drawerView);
        // Opening hides the current tab's options menu and sets the more_menu title. It then
        // clears saveOnStop so MoreFragment.onStop skips its drawer call.
        int currentTabPosition = activity.viewPager.getCurrentItem();
        Fragment currentFragment = activity.pagerAdapter
                .getItem(currentTabPosition);
        currentFragment.setHasOptionsMenu(false);
        activity.getSupportActionBar().setTitle(R.string.more_menu);
        // Rebuilds the menu so the hasOptionsMenu change takes effect immediately.
        activity.supportInvalidateOptionsMenu();
        activity.drawerFragment.saveOnStop = false;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Move the indicator to its closed position and update its description
        super.onDrawerClosed(drawerView);
        int currentTabPosition = activity.viewPager.getCurrentItem();
        Fragment currentFragment = activity.pagerAdapter
                .getItem(currentTabPosition);
        // The current tab's fragment must implement TitleProvider, or this cast fails.
        String title = ((TitleProvider) currentFragment).getTitle(drawerView
                .getContext());
        // Make the menu available on top
        currentFragment.setHasOptionsMenu(true);

        activity.getSupportActionBar().setTitle(title);
        activity.supportInvalidateOptionsMenu();
        // Restores saveOnStop so the drawer fragment's next onStop makes its drawer call.
        activity.drawerFragment.saveOnStop = true;
    }
}
