package app.base;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import common.util.log.Logs;

import unique.packagename.VippieApplication;

public abstract class TrackedFragment extends Fragment implements TitleProvider {

    @Override
    public void onStart(){
        super.onStart();
        try {
            Tracker t = VippieApplication.getAnalyticsTracker();
            // Set screen name.
            t.setScreenName(getClass().getName());
            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Throwable e){
            Logs.logger.warn("VippieFragment", e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isAdded()) {
            super.setUserVisibleHint(isVisibleToUser);
        }

        if (isVisible()) {
            String title = getTitle(getActivity());
            if (title != null) {
                c.n.a.c_2 fragmentActivity = getActivity();

                c.b.c.a actionBar = null;
                if (fragmentActivity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) fragmentActivity;
                    actionBar = baseActivity.getSupportActionBar();
                }

                if (actionBar != null) {
                    actionBar.w(title);
                }
            }
        }
    }
}
