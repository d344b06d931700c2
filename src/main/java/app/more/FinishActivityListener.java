/*
 * Dialog click listener that ends the app: any button first calls
 * VippieApplication.exitApplication() and then finishes the given tabs activity, ignoring which
 * button was pressed.
 */
package app.more;

import android.content.DialogInterface;

import unique.packagename.VippieApplication;
import unique.packagename.tabs.TabsFragmentActivity;

public final class FinishActivityListener implements DialogInterface.OnClickListener {
    public final TabsFragmentActivity activity;

    public FinishActivityListener(TabsFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        VippieApplication.exitApplication();
        activity.finish();
    }
}
