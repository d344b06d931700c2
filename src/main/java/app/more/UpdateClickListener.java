/*
 * When the dialog button is pressed, opens the store listing for this app's own package. The
 * dialog and which arguments are ignored.
 */
package app.more;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Dialog button handler for the optional update: opens the app's store page.
 */
public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final TabsFragmentActivity activity;

    public UpdateClickListener(TabsFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
