package app.dialog;

import android.widget.CompoundButton;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.WelcomeActivity;

/**
 * Toggles the phone number and email views together: both are usable when checked and both are
 * dimmed and locked when unchecked.
 */
public final class PhoneEmailToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final WelcomeActivity activity;

    public PhoneEmailToggleListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        WelcomeActivity welcomeActivity = this.activity;
        if (isChecked) {
            welcomeActivity.findViewById(R.id.phone_number).setAlpha(1.0f);
            welcomeActivity.findViewById(R.id.phone_number).setEnabled(true);
            welcomeActivity.findViewById(R.id.email).setAlpha(1.0f);
            welcomeActivity.findViewById(R.id.email).setEnabled(true);
        } else {
            // The 0.3 alpha is only visual; setEnabled(false) is what blocks input.
            welcomeActivity.findViewById(R.id.phone_number).setAlpha(0.3f);
            welcomeActivity.findViewById(R.id.phone_number).setEnabled(false);
            welcomeActivity.findViewById(R.id.email).setAlpha(0.3f);
            welcomeActivity.findViewById(R.id.email).setEnabled(false);
        }
    }
}
