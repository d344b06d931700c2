package app.profile;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cloudphone.xwebphone.R;

import unique.packagename.features.profile.UserDidNumberActivity;

/**
 * listener listens checked did number, highlights it and resets the previously checked one
 */
public class DidSelectionListener implements RadioGroup.OnCheckedChangeListener {

    public RadioButton lastChecked;

    public final UserDidNumberActivity activity;


    public DidSelectionListener(final UserDidNumberActivity activity) {
        this.activity = activity;

    }

    /**
     * Colours the newly checked button red and restores the previously checked one; lastChecked
     * holds the last checked button and is null until the first check.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton checked = group.findViewById(checkedId);
        checked.setTextColor(activity.getResources().getColor(R.color.vippie_red));
        RadioButton previous = this.lastChecked;
        if (null != previous) {
            previous.setTextColor(activity.getResources().getColor(R.color.text_noneditable));
        }
        this.lastChecked = checked;
    }
}
