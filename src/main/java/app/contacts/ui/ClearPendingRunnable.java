/*
 * Run on the UI thread from the fragment's onResume to reset its resumeScheduled flag; the flag is
 * left as it is when already false.
 */
package app.contacts.ui;

public class ClearPendingRunnable implements Runnable {
    public final FoundUserInfoFragment fragment;

    public ClearPendingRunnable(FoundUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (this.fragment.resumeScheduled) {
            this.fragment.resumeScheduled = false;
        }
    }
}
