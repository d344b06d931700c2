package app.base;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import c.n.a.a0;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import common.util.log.Logs;

import unique.packagename.VippieApplication;

public abstract class TrackedListFragment extends a0 implements TitleProvider {

    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) { // somehow it is possible to get null here
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            Logs.logger.warn("Problem hiding keyboard, will not hide", e);
        }
    }

    public void setActionBarTitleRes(int titleRes){
        setActionBarTitle(getString(titleRes));
    }

    public void setActionBarTitle(String title){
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
            Logs.logger.warn("VippieListFragment", e);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isVisible()) {
            setActionBarTitle(getTitle(getActivity()));
        }
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }
}
