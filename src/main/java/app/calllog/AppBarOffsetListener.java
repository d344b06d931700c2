package app.calllog;

import com.google.android.material.appbar.AppBarLayout;
import androidx.appcompat.app.ActionBar;

/**
 * Shows the name and presence text in the bar once the AppBarLayout is fully collapsed.
 */
public class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final CallLogInfoFragment host;
    public final ActionBar toolbarHelper;

    /**
     * Create an offset-track helper object.
     *
     * @param callLogInfoFragment   The hosting class.
     * @param actionBarHelper   The bar whose texts are updated.
     */
    public AppBarOffsetListener(CallLogInfoFragment callLogInfoFragment, ActionBar actionBarHelper) {
        host = callLogInfoFragment;
        toolbarHelper = actionBarHelper;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 down to minus the scroll range, so a sum of 0 means fully
        // collapsed. For example, a range of 300 and an offset of -300 give 0.
        if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
            // titlePending limits the text update to once per collapse. Any offset short of
            // full collapse sets it again.
            if(host.titlePending) {
                toolbarHelper.setDisplayShowTitleEnabled(true);
                host.titlePending = false;
                toolbarHelper.setTitle(host.getDisplayName());
                toolbarHelper.setSubtitle(host.getPresenceText());
            }
        } else {
            toolbarHelper.setDisplayShowTitleEnabled(false);
            host.titlePending = true;
        }
    }
}
