/*
 * Holds an activity and a screen class. Each click starts a new explicit Intent for that class
 * from the activity, with no extras or flags.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the given screen from the activity.
 */
public class OpenScreenClickListener implements View.OnClickListener {
    public final Activity activity;
    public final Class<? extends Activity> screen;

    public OpenScreenClickListener(Activity activity, Class<? extends Activity> screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, screen));
    }
}
