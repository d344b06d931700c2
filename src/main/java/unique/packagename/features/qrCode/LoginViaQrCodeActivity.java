package unique.packagename.features.qrCode;

import androidx.fragment.app.Fragment;

import app.base.BaseFragmentActivity;
import app.lanvarex.LanvaRexFragment;

/**
 * Supplies a new LanvaRexFragment each time the base activity asks for one.
 */
public class LoginViaQrCodeActivity extends BaseFragmentActivity {

    @Override
    public Fragment getFragment() {
        return new LanvaRexFragment();
    }
}
