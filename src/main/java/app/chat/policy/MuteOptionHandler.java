/*
 * Applies the choice from the mute dialog to the chat's policy. Confirming turns the selected row
 * into a mute end date counted from now. It stores that date with the row and the notification
 * flag, saves the policy and refreshes the fragment. Cancelling only refreshes the fragment.
 */
package app.chat.policy;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.widget.PolicyOptionsChatFragment;

public class MuteOptionHandler implements MuteDialogFragment.MuteOptionListener {

    public final MuteDialogFragment dialog;
    public final PolicyOptionsChatFragment fragment;

    public MuteOptionHandler(PolicyOptionsChatFragment fragment, MuteDialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onMuteOptionSelected(int which) {
        Date d = Calendar.getInstance().getTime();
        switch (which) {
            // -2 is the Cancel code, also sent when the dialog is cancelled; -1 is OK.
            case -2:
                this.fragment.updateMuteState();
                return;
            case -1:
                Calendar calendar;
                // Rows 0, 1 and 2 add 8 hours, 7 days or 1 year; e.g. row 0 at 10:00 gives 18:00.
                // With no row tapped (-1) the end date stays at now.
                switch (dialog.selectedOption) {
                    case 2:
                        calendar = Calendar.getInstance();
                        calendar.setTime(d);
                        calendar.add(Calendar.YEAR, 1);
                        d = calendar.getTime();
                        break;
                    case 1:
                        calendar = Calendar.getInstance();
                        calendar.setTime(d);
                        calendar.add(Calendar.DAY_OF_MONTH, 7);
                        d = calendar.getTime();
                        break;
                    case 0:
                        calendar = Calendar.getInstance();
                        calendar.setTime(d);
                        calendar.add(Calendar.HOUR, 8);
                        d = calendar.getTime();
                        break;
                }
                // The raw row, even -1, is stored as the mute period.
                this.fragment.policy.muteDatePeriod = dialog.selectedOption;
                this.fragment.policy.muteDate = d;
                this.fragment.policy.showNotifications = dialog.checked;
                this.fragment.policy.save();
                this.fragment.updateMuteState();
                return;
            default:
                return;
        }
    }

}
