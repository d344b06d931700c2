/*
 * Shows the single fragment from getFragment inside the base_frame layout. When that fragment
 * implements TitleProvider, the action bar title is taken from it.
 */
package app.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

public abstract class BaseFragmentActivity extends BaseActivity {

    public abstract Fragment getFragment();

    @Override
    public String getTitleText() {
        // A null title makes setupActionBar in the base class skip the title, leaving it to
        // setFragmentTitle.
        return null;
    }

    public final void setFragmentTitle(Fragment fragment) {
        if (fragment instanceof TitleProvider) {
            TitleProvider titleProvider = (TitleProvider) fragment;
            setActionBarTitle(titleProvider.getTitle(this));
        } else {
            AppLogger.log.warn("Use Vippie wraped Fragments if you want actionBar title to be set here");
        }
    }

    public void setContentLayout() {
        setContentView(R.layout.base_frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        Fragment fragment = getFragment();
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The layout from setContentLayout must contain content_frame. replace removes any
            // fragment already in that container, including one restored after recreation.
            ft.replace(R.id.content_frame, fragment, null);
            ft.commit();
        }
        setFragmentTitle(fragment);
    }
}
