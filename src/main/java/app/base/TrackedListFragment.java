/*
 * List fragment base with the same start-time screen tracking as the other tracked classes, plus
 * helpers that hide the keyboard and set the host BaseActivity's action bar title. When the
 * fragment becomes visible to the user while shown, the title from getTitle is applied. The
 * default getTitle returns null, so a subclass that does not override it leaves the title
 * unchanged.
 */
package app.base;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.logging.AppLogger;

import unique.packagename.VippieApplication;
import androidx.appcompat.app.ActionBar;

public abstract class TrackedListFragment extends ListFragment implements TitleProvider {

    public void hideKeyboard() {
        // Any exception, for example a detached fragment or a null getCurrentFocus(), is logged
        // and the keyboard simply stays up.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) { // somehow it is possible to get null here
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            AppLogger.log.warn("Problem hiding keyboard, will not hide", e);
        }
    }

    public void setActionBarTitleRes(int titleRes){
        setActionBarTitle(getString(titleRes));
    }

    /**
     * Null titles are ignored, as are hosts that are not a BaseActivity or have no support action
     * bar.
     */
    public void setActionBarTitle(String title){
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
            AppLogger.log.warn("VippieListFragment", e);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both the hint and isVisible() are required, so a fragment marked visible before its view
        // is shown sets no title.
        if (isVisibleToUser && isVisible()) {
            setActionBarTitle(getTitle(getActivity()));
        }
    }

    /**
     * Null means no title, so setActionBarTitle does nothing.
     */
    @Override
    public String getTitle(Context context) {
        return null;
    }
}
