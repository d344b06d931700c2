/*
 * Activity whose content is a new PlanInfoFragment, supplied through the base class's getFragment
 * hook.
 */
package unique.packagename.features.plans;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.plans.ui.PlanInfoFragment;

public class PlanInfoFragmentActivity extends BaseFragmentActivity {

    @Override
    public Fragment getFragment() {
        return new PlanInfoFragment();
    }
}
