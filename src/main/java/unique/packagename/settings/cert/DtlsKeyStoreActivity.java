/*
 * Settings activity that supplies a new CertChooserFragment as the screen content through the base
 * activity's fragment hook.
 */
package unique.packagename.settings.cert;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.prefs.file.CertChooserFragment;

public class DtlsKeyStoreActivity extends BaseFragmentActivity {

    @Override
    public Fragment getFragment() {
        return new CertChooserFragment();
    }


}
