/*
 * Adds one call to the activity's call fragment when run, and does nothing if that fragment is
 * null or not yet added, so a posted update never reaches a missing fragment.
 */
package app.call.ui;

import com.jalvatra.sip.ISipCall;

import unique.packagename.calling.CallActivity;

public class CallStateFragmentTask implements Runnable {

    public final CallActivity activity;
    public final ISipCall call;

    public CallStateFragmentTask(CallActivity activity, ISipCall call){
        this.activity = activity;
        this.call = call;
    }

    @Override
    public void run() {
        if (activity.callFragment != null && activity.callFragment.isAdded()) {
            activity.callFragment.addCall(call);
        }
    }
}
