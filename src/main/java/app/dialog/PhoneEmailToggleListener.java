package app.dialog;

import android.widget.CompoundButton;

import com.cloudphone.xwebphone.R;

import unique.packagename.registration.WelcomeActivity;

/**
 * Toggles the phone number and email views together: both are usable when checked and both are
 * locked, in their grey disabled colour, when unchecked.
 */
public final class PhoneEmailToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final WelcomeActivity activity;

    public PhoneEmailToggleListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            activity.findViewById(R.id.phone_number).setAlpha(1.0f);
            activity.findViewById(R.id.phone_number).setEnabled(true);
            activity.findViewById(R.id.email).setAlpha(1.0f);
            activity.findViewById(R.id.email).setEnabled(true);
        } else {
            activity.findViewById(R.id.phone_number).setEnabled(false);
            activity.findViewById(R.id.email).setEnabled(false);
        }
    }
}
