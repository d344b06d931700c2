/*
 * Base fragment that sends an analytics screen view, named by its concrete class, each time it
 * starts. When its visibility hint changes and it is shown, it pushes its TitleProvider title into
 * the action bar.
 */
package app.base;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.logging.AppLogger;

import unique.packagename.VippieApplication;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

public abstract class TrackedFragment extends Fragment implements TitleProvider {

    @Override
    public void onStart(){
        super.onStart();
        // Any Throwable from getting or using the tracker is logged as a warning, so tracking
        // cannot stop onStart.
        try {
            Tracker t = VippieApplication.getAnalyticsTracker();
            // Set screen name.
            t.setScreenName(getClass().getName());
            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Throwable e){
            AppLogger.log.warn("VippieFragment", e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        // Only isVisible() is checked, not the new hint value, so the title is set whenever the
        // view is shown. It is skipped when getTitle returns null or the host is not a
        // BaseActivity with a support action bar.
        if (isVisible()) {
            String title = getTitle(getActivity());
            if (title != null) {
                FragmentActivity fragmentActivity = getActivity();

                ActionBar actionBar = null;
                if (fragmentActivity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) fragmentActivity;
                    actionBar = baseActivity.getSupportActionBar();
                }

                if (actionBar != null) {
                    actionBar.setTitle(title);
                }
            }
        }
    }
}
