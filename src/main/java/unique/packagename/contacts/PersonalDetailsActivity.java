/*
 * Shows a user's profile fields and a country flag loaded from bundled assets. With no login extra
 * it shows the result of ProfileManager.fetchProfile. With a login it shows the cached profile at
 * once and starts a background fetch. In both cases DetailsCallback redraws the fields whenever a
 * fresh profile arrives.
 */
package unique.packagename.contacts;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloudphone.xwebphone.R;

import java.io.IOException;
import java.io.InputStream;

import app.base.BaseActivity;
import app.profile.ProfileDownloadAction;
import app.profile.ProfileManager;
import app.profile.UserProfile;

public class PersonalDetailsActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;
    public TextView firstNameView;
    public TextView lastNameView;
    public TextView sexView;
    public TextView birthdayView;
    public TextView cityView;
    public TextView countryView;
    public ImageView flagView;
    public String login;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login = getIntent().getStringExtra("extra_login");
        setContentView(R.layout.contact_info_personal_details);

        firstNameView = (TextView) findViewById(R.id.profile_first_name_val);
        lastNameView = (TextView) findViewById(R.id.profile_last_name_val);
        sexView = (TextView) findViewById(R.id.profile_sex_val);
        birthdayView = (TextView) findViewById(R.id.profile_birthday_val);
        cityView = (TextView) findViewById(R.id.profile_city_val);
        countryView = (TextView) findViewById(R.id.contact_personal_details_country);
        flagView = (ImageView) findViewById(R.id.contact_personal_details_flag);
        
        // Covers both a missing and an empty login extra.
        if (TextUtils.isEmpty(login)) {
            // The returned profile is shown right away. The callback may show a newer one later.
            showDetails(ProfileManager.fetchProfile(this, new DetailsCallback(), false));
        } else {
            String xmppLogin = login;
            DetailsCallback callback = new DetailsCallback();
            // The cached profile is read before the task starts, so the screen shows existing data
            // while the download runs.
            UserProfile profile = ProfileManager.getProfile(xmppLogin);
            ProfileManager.ProfileFetchTask task = new ProfileManager.ProfileFetchTask(this, xmppLogin, callback);
            task.execute(new ProfileDownloadAction(xmppLogin));
            showDetails(profile);
        }
        
    }

    public final void showDetails(UserProfile profile) {
        firstNameView.setText(profile.getFirstName());
        lastNameView.setText(profile.getLastName());
        sexView.setText(profile.getSex());
        birthdayView.setText(profile.getFormattedBirthday(this));
        cityView.setText(profile.getCity());
        countryView.setText(profile.getCountryIso());
        AssetManager assets;
        assets = getAssets();
        InputStream stream = null;
        Bitmap bitmap;
        try {
            // The country code is lowercased to form the asset name: "PL" becomes "flags/pl.png".
            stream = assets.open(String.format("flags/%s.png", profile.getCountryIso().toLowerCase()));
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            Log.e("PersonalDetailsAct", "", e);
            return;
        } finally {
            // The stream is closed on success and on failure alike, and errors while closing are
            // ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignore) {
                }
            }
        }
        // decodeStream returns null for undecodable data, which clears the flag image.
        flagView.setImageBitmap(bitmap);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.contact_info_personal_details);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home/up button closes the screen. Every other item is left to default handling by
        // returning false.
        case android.R.id.home:
            this.finish();
            return true;
        default:
            return false;
        }
    }

    /**
     * A non-static inner class, so its callbacks redraw this activity's views. onFailure does
     * nothing, which leaves the profile already shown on screen.
     */
    public class DetailsCallback implements ProfileManager.ProfileCallback {

        @Override
        public void onSuccess(UserProfile profile) {
            showDetails(profile);
        }

        @Override
        public void onFailure() {

        }

    }

}
