/*
 * Base for activities that share window, action bar and lifecycle setup. In onCreate it forces the
 * overflow menu, keeps the soft keyboard hidden with pan resizing, registers a finish-broadcast
 * receiver and applies the title from getTitleText. Start and resume report foreground to
 * VippieApplication and pause reports background, keyed by the simple class name. Subclasses can
 * switch presence reporting and the finish receiver off through the two boolean hooks.
 */
package app.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.AppLogger;

import app.dialog2.DialogCallbacks;

import java.lang.reflect.Field;

import unique.packagename.VippieApplication;

public abstract class BaseActivity extends AppCompatActivity implements DialogCallbacks {

    public abstract  String getTitleText();

    /**
     * Read on each start, resume and pause; returning false stops this activity from reporting
     * foreground state.
     */
    public boolean isPresenceEnabled() {
        return true;
    }

    public boolean isBackPressEnabled() {
        return true;
    }

    public EventDispatcher eventDispatcher = new EventDispatcher();
    /**
     * Receiver registration follows isBackPressEnabled, which is checked again in onDestroy. A
     * subclass should return the same value at both points so that register and unregister pair
     * up.
     */
    public final FinishRequestHandler backPressHandler = new FinishRequestHandler()
    {
        @Override
        public boolean isEnabled() {
            return isBackPressEnabled();
        }
    };
    /**
     * A null title, or an activity without a support action bar, is ignored and the current title
     * stays.
     */
    public void setActionBarTitle(String title) {
        ActionBar supportBar = getSupportActionBar();
        if (title != null && supportBar !=null)
            getSupportActionBar().setTitle(title);
    }

    public void setupActionBar() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            setActionBarTitle(getTitleText());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Clears the permanent menu key flag via reflection so the overflow menu is used
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reflection on a private platform field. If the field is absent or inaccessible, the
            // exception is caught and only logged, and creation continues.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            AppLogger.log.error("Error on hardwareMenuButton hack");
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        backPressHandler.register(this);
        setupActionBar();
    }

    @Override
    public void onDestroy() {
        backPressHandler.unregister();
        super.onDestroy();
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sends the action bar home button down the same path as the back key and consumes
                // the event.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners hear only from a pause that ends the activity, not from one that just moves it
        // to the background.
        if ( isFinishing() )
            eventDispatcher.dispatch(this);
        if (isPresenceEnabled())
            VippieApplication.setForegroundScheduled(false, getClass().getSimpleName());
       }

    @Override
    public void onResume() {
        if (isPresenceEnabled())
            VippieApplication.setForegroundScheduled(true, getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onStart() {
        if (isPresenceEnabled())
            VippieApplication.setForegroundScheduled(true, getClass().getSimpleName());
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void hideKeyboard(){
        try {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    // getCurrentFocus returns null when no view has focus. The resulting exception
                    // is caught, so the keyboard simply stays as it is.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
        } catch (Exception e) {
            AppLogger.log.logException("Problem hiding keyboard, will not hide",e);
        }
    }

}
