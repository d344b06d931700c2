/*
 * Handles the save button of the username dialog: it reads the trimmed input, swaps the button for
 * the progress bar, and saves the name on a new background thread.
 */
package app.profile;

import android.view.View;

import unique.packagename.features.profile.MyProfileActivity;

public class SaveNameClickListener implements View.OnClickListener {

    public final MyProfileActivity activity;

    public SaveNameClickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String username = activity.vippieIdDialog.input.getText().toString().trim();
        // toggleProgressBar flips the current state, so restoring the button after the save takes
        // a second toggle.
        activity.vippieIdDialog.toggleProgressBar();
        Thread myThread = new Thread(new NameSaveTask(activity, username));
        myThread.start();
    }
}
