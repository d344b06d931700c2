/*
 * Saves the presence text and status chosen in a dialog. On click it shows the typed text and the
 * icon for the checked status at once, then writes to the current profile only the values that
 * differ from what it stores, commits once, and asks the presence manager to refresh, telling it
 * which of the two changed. Finally it dismisses the held dialog if it is still showing and the
 * activity is not finishing.
 */
package app.dialog2;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;
import app.profile.UserProfile;
import app.sip.registration.SipObserver;
import app.task.WebPresenceManager;

import unique.packagename.features.profile.MyProfileEntry;
import unique.packagename.sip.SipManager;

public class PresenceSaveListener implements View.OnClickListener {
    public final EditText input;
    public final TextView statusView;
    public final DialogHolder dialog;
    public final RadioGroup presenceGroup;
    public final ImageView statusIcon;

    public PresenceSaveListener(DialogHolder dialog, EditText input, TextView statusView, RadioGroup presenceGroup, ImageView statusIcon) {
        this.dialog = dialog;
        this.input = input;
        this.statusView = statusView;
        this.presenceGroup = presenceGroup;
        this.statusIcon = statusIcon;
    }

    @Override
    public void onClick(View v) {
        String value = input.getText().toString();
        statusView.setText(value);

        // map the checked radio button to a presence status
        int currentPresence;
        // Away, busy and online map to 4, 5 and 2; any other id, including the -1 returned when no
        // button is checked, falls to 3.
        switch (presenceGroup.getCheckedRadioButtonId()) {
            case R.id.presence_away:
                currentPresence = 4;
                break;
            case R.id.presence_busy:
                currentPresence = 5;
                break;
            case R.id.presence_online:
                currentPresence = 2;
                break;
            default:
                currentPresence = 3;
                break;
        }

        statusIcon.setImageResource(ProfileManager.getPresenceIcon(currentPresence));
        // The editor is created lazily and shared by both changes below, so one commit covers text
        // and status together, and nothing is written when neither changed.
        SharedProfileEditor profileEditor = null;

        UserProfile profile = ProfileManager.getCurrentProfile();
        boolean sipUpdate = false;
        boolean webUpdate = false;

        if( !value.equals(profile.getPresenceText()) ) {
            profileEditor = (SharedProfileEditor) profile.edit();
            profileEditor.setPresenceText(value);
            // A changed text sets sipUpdate and a changed status sets webUpdate; for example,
            // editing only the text leads to refreshPresence(false, true).
            sipUpdate = true;
        }

        if( currentPresence != profile.getPresenceStatus() ) {
            if( profileEditor == null ) {
                profileEditor = (SharedProfileEditor) profile.edit();
            }
            // The status is written straight to the underlying editor under the entry's name.
            profileEditor.editor.putInt(MyProfileEntry.PRESENCE_STATUS.name(), currentPresence);
            webUpdate = true;
        }

        if( profileEditor != null ) {
            profileEditor.editor.commit();
            SipObserver observer = ((SipManager) SipManager.getInstance()).presenceManager;
            // When no presence manager is set, the refresh is skipped, but the profile has already
            // been committed.
            if( observer != null ) {
                WebPresenceManager manager = (WebPresenceManager) observer;
                manager.refreshPresence(webUpdate, sipUpdate);
            }
        }

        //do close
        boolean isShowingDialog = dialog.dialog != null && dialog.dialog.isShowing() && !dialog.activity.isFinishing();
        if( isShowingDialog )
            dialog.dialog.dismiss();
    }

}
