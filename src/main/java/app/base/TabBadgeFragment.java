/*
 * Shows a count badge on this fragment's tab. When the host is a TabsFragmentActivity,
 * onViewCreated finds the badge TextView inside the tab at getTabIndex(), and setBadgeCount later
 * shows or hides it.
 */
package app.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import unique.packagename.tabs.TabsFragmentActivity;

public abstract class TabBadgeFragment extends TrackedListFragment {
    public TextView badgeView;

    public abstract int getTabIndex();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof TabsFragmentActivity) {
            TabsFragmentActivity activity = (TabsFragmentActivity) getActivity();
            badgeView = (TextView)
                    activity.tabStrip.getTabsContainer()
                            .getChildAt(getTabIndex())
                            .findViewById(R.id.badge);
        }
    }

    /**
     * A count of zero or less hides the badge, and 3 shows "3". Before onViewCreated, or in any
     * other host activity, badgeView is null and the call does nothing.
     */
    public void setBadgeCount(int count) {
        String countText = null;
        if (count > 0) {
            countText = String.valueOf(count);
        }
        if (countText != null && badgeView != null) {
            badgeView.setText(countText);
            badgeView.setVisibility(View.VISIBLE);
        } else if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
    }
}
