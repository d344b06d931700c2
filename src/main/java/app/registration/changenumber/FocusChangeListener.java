/*
 * Returns the flow to step 1 and notifies the index listener whenever focus changes on a view
 * while the flow is at step 10.
 */
package app.registration.changenumber;

import android.view.View;

import unique.packagename.registration.number.RegistrationFragment;

public class FocusChangeListener implements View.OnFocusChangeListener {
    public final RegistrationFragment fragment;

    public FocusChangeListener(RegistrationFragment registrationFragment) {
        this.fragment = registrationFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both gaining and losing focus.
        if (fragment.stepController.step == 10) {
            fragment.stepController.setStep(1);
            fragment.listener.onIndexChanged(1);
        }
    }
}
