/*
 * Applies the mute choice from MuteDialogFragment to every thread the action mode had selected.
 * onMuteOptionSelected turns the dialog's selected option into an end time. It then writes that
 * time, the option and the notification checkbox into each thread's Policy and saves each one.
 */
package app.events.ui;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.chat.policy.MuteDialogFragment;
import unique.packagename.events.data.EventData;
import unique.packagename.features.policies.Policy;

public class MuteDurationListener implements MuteDialogFragment.MuteOptionListener {
    public final MsgThreadsFragment fragment;
    public final MuteDialogFragment dialog;
    public final List items;

    public MuteDurationListener(MsgThreadsFragment fragment, MuteDialogFragment dialog, List items) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public void onMuteOptionSelected(int which) {
        // Starts at the current time, so an option other than 0, 1 or 2 stores the present moment
        // as the end time.
        Date date = Calendar.getInstance().getTime();
        // Only which == -1 applies anything; any other value leaves every policy untouched.
        if (which == -1) {
            int option = dialog.selectedOption;
            switch (option) {
                // Option 0 adds 8 hours, option 1 adds 7 days and option 2 adds one year to the
                // current time.
                case 0: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.HOUR, 8);
                    date = calendar.getTime();
                    break;
                }
                case 1: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.DATE, 7);
                    date = calendar.getTime();
                    break;
                }
                case 2: {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    calendar.add(Calendar.YEAR, 1);
                    date = calendar.getTime();
                    break;
                }
            }
    
            for (Object o : items) {
                EventData t = (EventData) o;
                Policy p = fragment.getPolicy(t);
                // Every selected thread gets the same period, end time and notification flag.
                p.muteDatePeriod = dialog.selectedOption;
                p.muteDate = date;
                p.showNotifications = dialog.checked;
                p.save();
            }
        }
    }
}
