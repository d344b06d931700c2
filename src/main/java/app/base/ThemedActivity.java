/*
 * Activity base that applies the shared window setup without an action bar. It keeps the keyboard
 * hidden with pan resizing, registers a finish-broadcast receiver and has the window draw a status
 * bar in the action_bar colour. Unlike BaseActivity, it always reports foreground on resume and
 * background on pause, and it does not report on start.
 */
package app.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cloudphone.xwebphone.R;

import app.logging.AppLogger;

import app.dialog2.DialogCallbacks;

import unique.packagename.VippieApplication;

public class ThemedActivity extends AppCompatActivity implements DialogCallbacks {

    public boolean isBackPressEnabled() {
        return true;
    }

    public EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * The finish receiver follows isBackPressEnabled in both register and unregister, so a
     * subclass should return the same value at both points.
     */
    public final FinishRequestHandler backPressHandler = new FinishRequestHandler()
    {
        @Override
        public boolean isEnabled() {
            return isBackPressEnabled();
        }
    };

    /**
     * Static so that any activity can use it. With no focused view the call throws, and the
     * exception is caught and logged, leaving the keyboard open.
     */
    public static void hideKeyboard(Activity activity){
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            AppLogger.log.logException("Problem hiding keyboard, will not hide",e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        backPressHandler.register(this);

        Window window = getWindow();

        // draw the system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.action_bar));
    }

    @Override
    public void onDestroy() {
        backPressHandler.unregister();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Callbacks run only when the pause ends the activity.
        if ( isFinishing() ) {
             eventDispatcher.dispatch(this);
        }
        VippieApplication.setForegroundScheduled(false, getClass().getSimpleName());
       }

    @Override
    public void onResume() {
        // Reported before super.onResume, as in BaseActivity.
        VippieApplication.setForegroundScheduled(true, getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
