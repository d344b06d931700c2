/*
 * Closes MoreFragment's progress dialog if one exists and nulls the shared field.
 * RoamingCallback.hideLoading posts it on uiHandler, and it does nothing when no dialog is open.
 */
package app.more;

public class DismissProgressTask implements Runnable {
    public final MoreFragment fragment;

    public DismissProgressTask(MoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
    }
}
