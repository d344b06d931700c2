/*
 * Moves a call in the attached call fragment's calls map from key fromIndex to key toIndex,
 * carries the selection along, then refreshes the fragment's UI.
 */
package app.call.ui;

import androidx.fragment.app.Fragment;

import com.jalvatra.sip.ISipCall;

import unique.packagename.calling.CallActivity;

public class CallSlotSwapTask implements Runnable {
    public final CallActivity activity;
    public final int fromIndex;
    public final int toIndex;

    public CallSlotSwapTask(CallActivity activity, int fromIndex, int toIndex) {
        this.activity = activity;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public void run() {
        Fragment fragment = this.activity.callFragment;
        // If the fragment is missing or detached, the task does nothing, so a task posted after
        // teardown has no effect.
        if (fragment != null && fragment.isAdded()) {
            BaseCallFragment callFragment = this.activity.callFragment;
            // Move the call to its new id, keeping the current selection on it
            ISipCall call = callFragment.calls.remove(Integer.valueOf(this.fromIndex));
            // If nothing was stored under fromIndex, the map, the selection and the UI are all
            // left untouched; otherwise the call lands under toIndex.
            if (call != null) {
                callFragment.calls.put(this.toIndex, call);
                if (this.fromIndex == callFragment.selectedCallId) {
                    callFragment.selectedCallId = this.toIndex;
                }
                callFragment.updateUi();
            }
        }
    }
}
