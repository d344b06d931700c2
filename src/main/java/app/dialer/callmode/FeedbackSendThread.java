/*
 * Worker thread that sends a new profile email through ProfileEmailUpdater. When the result reads
 * "200", it also stores the email in the current profile's preferences with commit. On any other
 * result or any exception it posts FeedbackErrorToast to the activity's handler. onEmailUpdated is
 * called afterwards in every case, on this worker thread.
 */
package app.dialer.callmode;

import app.profile.ProfileEmailUpdater;
import app.profile.ProfileManager;
import app.profile.SharedProfileEditor;

import unique.packagename.dialer.FeedbackActivity;
import unique.packagename.features.profile.MyProfileEntry;

// ##################################
//              THREAD
// ##################################

public class FeedbackSendThread extends Thread {
    public final FeedbackActivity activity;
    public final String email;
    
    public FeedbackSendThread(FeedbackActivity activity, String email) {
        this.activity = activity;
        this.email = email;
    }
    
    @Override public void run() {
        ProfileEmailUpdater updater = new ProfileEmailUpdater();
        boolean emailSaved = false;
        try {
            // String.valueOf lets the check work whatever type the update returns; only an exact
            // "200" counts as success.
            if ( "200".equals(String.valueOf(updater.updateProfileEmail(email))) ) {
                // change locally too
                final SharedProfileEditor currentProfileEditor = (SharedProfileEditor) ProfileManager.getCurrentProfile()
                        .edit();
                
                currentProfileEditor.editor.putString(MyProfileEntry.EMAIL.name(), email);
                currentProfileEditor.editor.commit();
                emailSaved = true;
            }
            
        } catch ( Exception e ) {
        }
        
        if ( !emailSaved ) {
            activity.handler.post(new FeedbackErrorToast(activity));
        }
        activity.onEmailUpdated();
    }
}
