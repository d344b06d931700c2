/*
 * Base activity that keeps the soft keyboard hidden, pans the window instead of resizing it for
 * input, uses a 32-bit RGBA window format and sends an analytics screen view on each resume. It
 * reports foreground state to VippieApplication under the class's simple name: true in onResume
 * and false in onPause. activityFinisher is dispatched only when a pause is part of finishing.
 */
package app.base;

import android.graphics.PixelFormat;
import android.os.Bundle;

import app.dialog2.DialogCallbacks;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.logging.AppLogger;

import unique.packagename.VippieApplication;
import androidx.appcompat.app.AppCompatActivity;

public class TrackedActivity extends AppCompatActivity implements DialogCallbacks {
    public EventDispatcher activityFinisher = new EventDispatcher();
    public final FinishRequestHandler lifecycle = new FinishRequestHandler();

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // Registered after super.onCreate and unregistered in onDestroy before super.onDestroy.
        lifecycle.register(this);

    }

    @Override
    public void onDestroy() {
        lifecycle.unregister();
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();

        // Ordinary backgrounding does not dispatch, only a pause on the way to finishing.
        if (isFinishing()) {
            activityFinisher.dispatch(this);
        }

        VippieApplication.setForegroundScheduled(false, getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        VippieApplication.setForegroundScheduled(true, getClass().getSimpleName());

        super.onResume();
        // Throwable is caught so that a missing or failing analytics tracker never breaks the
        // resume; the failure is only logged as a warning.
        try {
            Tracker t = VippieApplication.getAnalyticsTracker();
            // Set screen name.
            t.setScreenName(getClass().getName());
            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Throwable e){
            AppLogger.log.warn("VippieFragmentActivity", e);
        }
    }
}
