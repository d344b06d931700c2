/*
 * Play services task failure listener that discards every failure; the fragment passed to the
 * constructor is not kept.
 */
package app.registration.changenumber;

import com.google.android.gms.tasks.OnFailureListener;

import unique.packagename.registration.number.RegistrationFragment;

public class IgnoringFailureListener implements OnFailureListener {
    public IgnoringFailureListener(RegistrationFragment fragment) {

    }

    @Override
    public void onFailure(Exception e) {
        // Do nothing
    }

}
