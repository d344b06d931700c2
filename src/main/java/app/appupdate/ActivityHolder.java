/*
 * Holds one Activity in a public final field so other objects can reach it later.
 */
package app.appupdate;

import android.app.Activity;

public final class ActivityHolder {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
