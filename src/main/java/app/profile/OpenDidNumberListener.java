/*
 * Click handler that starts the number screen for a result under request code 6. The details
 * listener uses the same code, so any change to how that code is handled affects both.
 */
package app.profile;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.features.profile.UserDidNumberActivity;

public class OpenDidNumberListener implements View.OnClickListener {
    public final MyProfileActivity activity;

    public OpenDidNumberListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, UserDidNumberActivity.class);
        activity.startActivityForResult(i, 6);
    }
}
