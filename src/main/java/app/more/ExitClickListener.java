package app.more;

import android.content.DialogInterface;

import unique.packagename.VippieApplication;
import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Dialog button handler for the obligatory update: opens the app's store page, then exits the
 * application and finishes the tabs activity, which this version may no longer run.
 */
public final class ExitClickListener implements DialogInterface.OnClickListener {
    public final TabsFragmentActivity activity;

    public ExitClickListener(TabsFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new UpdateClickListener(activity).onClick(dialog, which);
        VippieApplication.exitApplication();
        activity.finish();
    }
}
