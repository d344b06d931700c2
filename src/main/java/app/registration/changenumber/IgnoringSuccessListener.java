/*
 * Play services task success listener for Void results that does nothing; the constructor ignores
 * its fragment argument.
 */
package app.registration.changenumber;

import com.google.android.gms.tasks.OnSuccessListener;

import unique.packagename.registration.number.RegistrationFragment;

public class IgnoringSuccessListener implements OnSuccessListener<Void> {
    public IgnoringSuccessListener(RegistrationFragment fragment) {

    }

    @Override
    public void onSuccess(Void aVoid) {
        // Do nothing
    }

}
