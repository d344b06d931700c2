/*
 * Opens a cancelable "please wait" progress dialog with an empty title and stores it in
 * MoreFragment's shared progressDialog field; RoamingCallback.showLoading posts it.
 */
package app.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.cloudphone.xwebphone.R;

public class ShowProgressTask implements Runnable {
    public final MoreFragment fragment;

    public ShowProgressTask(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.progressDialog = ProgressDialog.show(fragment.getContext(), "",
                fragment.getString(R.string.please_wait));
        fragment.progressDialog.setCancelable(true);
        fragment.progressDialog.setCanceledOnTouchOutside(true);
        // Whether the dialog is closed by DismissProgressTask, the back key or a tap outside, it
        // clears the field, so the next showLoading can open a fresh one.
        fragment.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                fragment.progressDialog = null;
            }
        });
    }
}
