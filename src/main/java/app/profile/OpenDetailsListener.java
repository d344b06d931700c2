/*
 * Click handler that starts the details screen for a result. The profile activity gets the outcome
 * in onActivityResult under request code 6.
 */
package app.profile;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.profile.DetailsActivity;
import unique.packagename.features.profile.MyProfileActivity;

public class OpenDetailsListener implements View.OnClickListener {
    public final MyProfileActivity activity;

    public OpenDetailsListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, DetailsActivity.class);
        activity.startActivityForResult(i, 6);
    }
}
