/*
 * Removes one call from the activity's call fragment when run, and skips the removal if the
 * fragment is null or not added.
 */
package app.call.ui;

import com.jalvatra.sip.ISipCall;

import unique.packagename.calling.CallActivity;

public class FragmentInvokeTask implements Runnable {
    public final CallActivity activity;
    public final ISipCall call;

    public FragmentInvokeTask(CallActivity activity, ISipCall call){
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void run() {
        if (activity.callFragment != null && activity.callFragment.isAdded()) {
            activity.callFragment.removeCall(call);
        }
    }
}
