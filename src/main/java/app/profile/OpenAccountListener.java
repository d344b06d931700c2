/*
 * Click handler that opens the account screen from the profile activity it holds. Each click
 * starts a new activity with no extras and asks for no result back.
 */
package app.profile;

import android.content.Intent;
import android.view.View;

import unique.packagename.features.profile.MyProfileActivity;
import unique.packagename.features.recharge.AccountFragmentActivity;

public class OpenAccountListener implements View.OnClickListener {
    public final MyProfileActivity activity;

    public OpenAccountListener(MyProfileActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity, AccountFragmentActivity.class);
        activity.startActivity(i);
    }

}
