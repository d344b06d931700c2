/*
 * Hosts the profile settings screen by giving the base activity a new ProfilesFragment each time
 * it asks for one.
 */
package unique.packagename.settings.profile;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import o.a.q0.profiles.ProfilesFragment;

public class SettingsProfileActivity extends BaseFragmentActivity {

    @Override
    public Fragment getFragment() {
        return new ProfilesFragment();
    }
}
