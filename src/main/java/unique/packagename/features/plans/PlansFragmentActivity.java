/*
 * Activity whose content is a new PlanListFragment, supplied through the base class's getFragment
 * hook.
 */
package unique.packagename.features.plans;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.plans.ui.PlanListFragment;

public class PlansFragmentActivity extends BaseFragmentActivity {
    @Override
    public Fragment getFragment() {
        return new PlanListFragment();
    }
}
