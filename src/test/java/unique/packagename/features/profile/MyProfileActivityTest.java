/*
 * Exercises the own-profile screens and a contact's details against the local server. signIn()
 * runs before each test: it sets the SIM country, adds two users, resets the settings singleton,
 * stores frankjones's credentials and account, and clears cached profiles, so each test starts
 * from a fresh profile load. openProfile waits until the screen has loaded the profile. Changes
 * made on the screens reach the server only when it is left; tests therefore finish or destroy the
 * activity and wait until the profile has no upload pending, then read it back. Other tests cover
 * number change by texted code, the avatar via gallery and crop, and picking a bought number as
 * caller ID.
 */
package unique.packagename.features.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static provider.LocalProvider.waitUntil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import app.account.AppAccountAuthenticator;
import app.account2.SettingsManagerImpl;
import app.account2.SettingsStore;
import app.avatar.dialog.PhotoChangeDialogFragment;
import app.did.DidOfferProvider;
import app.profile.ProfileManager;
import app.registration.changenumber.ChangeNumberFragment;
import com.cloudphone.xwebphone.R;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import provider.LocalProvider;
import unique.packagename.VippieApplication;
import unique.packagename.features.avatar.AvatarManager;

/** C1 my profile, B8 change number, C2 details (own and someone else's), C3 avatar, C4 caller ID. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {
  @Rule public LocalProvider provider = new LocalProvider();

  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void signIn() {
    // The "pl" SIM country makes the local number 600999888 typed later become 48600999888.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("pl");
    provider.server.addUser("frankjones", "pw1", "48600100600");
    // takenname exists so that choosing it as a username is refused.
    provider.server.addUser("takenname", "pw2", "48600100700");
    // settings kept for this test's application: SIP registration reads them again from it
    SettingsManagerImpl.instance = null;
    SettingsStore settings = SettingsManagerImpl.getInstance().settingsStore;
    settings.setString("web_server_url", provider.server.baseUrl());
    settings.setString("settings_key_user_name", "frankjones");
    settings.setString("settings_key_password", "pw1");
    // An empty registration username is the starting state for number changes and caller ID.
    settings.setString("settings_key_registration_username", "");
    settings.saveSettings();
    // The account is created with the same login and password as in settings.
    AppAccountAuthenticator.createAccount(app, "frankjones", "pw1", "pw1");
    // a new process: no profile read by an earlier test's application
    ProfileManager.profiles.clear();
  }

  private static MyProfileActivity openProfile(ActivityController<MyProfileActivity> controller) {
    MyProfileActivity profile = controller.setup().get();
    // The phone text and password click listener are set only after the profile loads, so both
    // mark the screen as ready.
    waitUntil(() -> profile.phoneView.getText().length() > 0 && profile.passwordView.hasOnClickListeners());
    return profile;
  }

  @Test
  public void profileSetsUsernameEmailAndPassword() {
    ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class);
    MyProfileActivity profile = openProfile(controller);
    // The number registered for frankjones is shown with a plus sign.
    assertEquals("+48600100600", profile.phoneView.getText().toString());

    profile.vippieIdView.performClick();
    profile.vippieIdDialog.input.setText("takenname");
    profile.vippieIdDialog.okButton.performClick();
    // A taken name leaves the dialog open with an error on its input layout instead of saving.
    waitUntil(() -> profile.vippieIdDialog.inputLayout.getError() != null);
    profile.vippieIdDialog.input.setText("frankie.j");
    profile.vippieIdDialog.okButton.performClick();
    waitUntil(() -> "frankie.j".contentEquals(profile.vippieIdView.getText()));

    profile.emailView.performClick();
    profile.emailDialog.input.setText("frank@example.com");
    // The e-mail is kept locally here; it reaches the server only when the screen is left.
    profile.emailDialog.okButton.performClick();

    profile.passwordView.performClick();
    profile.pendingDialog.oldPasswordInput.setText("nope12");
    profile.pendingDialog.passwordInput.setText("newpass1");
    profile.pendingDialog.confirmInput.setText("newpass1");
    profile.pendingDialog.okButton.performClick();
    // A wrong old password gives a toast and leaves the password as "pw1"; the retry below uses
    // it.
    waitUntil(() -> ShadowToast.showedToast(profile.getString(R.string.password_wrong_old_pass)));
    profile.passwordView.performClick();
    profile.pendingDialog.oldPasswordInput.setText("pw1");
    profile.pendingDialog.passwordInput.setText("newpass1");
    profile.pendingDialog.confirmInput.setText("newpass1");
    profile.pendingDialog.okButton.performClick();
    waitUntil(() -> ShadowToast.showedToast(profile.getString(R.string.password_changed)));

    // leaving uploads the e-mail; a new visit shows what the provider keeps
    controller.pause().stop().destroy();
    waitUntil(() -> !ProfileManager.getCurrentProfile().isUploadPending());
    MyProfileActivity again = openProfile(Robolectric.buildActivity(MyProfileActivity.class));
    waitUntil(() -> "frank@example.com".contentEquals(again.emailView.getText()));
    assertEquals("frankie.j", again.vippieIdView.getText().toString());
    // Once set, the username can no longer be edited: its view has no click listener.
    assertFalse(again.vippieIdView.hasOnClickListeners());
  }

  @Test
  public void changeNumberWithTheTextedCode() {
    MyProfileActivity profile = openProfile(Robolectric.buildActivity(MyProfileActivity.class));
    profile.phoneView.performClick();
    // Idling commits the fragment transaction, so the fragment can be found by its tag.
    shadowOf(Looper.getMainLooper()).idle();
    ChangeNumberFragment change = (ChangeNumberFragment) profile.getSupportFragmentManager()
        .findFragmentByTag(ChangeNumberFragment.class.getSimpleName());
    change.phoneNumberField.setText("600999888");
    change.registerButton.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Step 2 is the code-entry step; it is reached only after the server has texted a code to the
    // new number.
    waitUntil(() -> provider.server.codeSentTo("48600999888") != null && change.stepController.step == 2);
    change.verificationCodeField.setText(provider.server.codeSentTo("48600999888"));
    change.sendCodeButton.performClick();
    // Idling lets the verification result be handled before the phone text is polled.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    waitUntil(() -> "+48600999888".contentEquals(profile.phoneView.getText()));
    // The registration username becomes the new number while the password stays "pw1".
    assertEquals("48600999888", SettingsManagerImpl.getInstance().getRegistrationUsername());
    assertEquals("pw1", SettingsManagerImpl.getInstance().getPassword());
  }

  @Test
  public void chosenSexReachesTheProvider() {
    DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
    details.sexView.performClick();
    // The sex choice is made in a popup window, so its view is looked up in the popup's content
    // view.
    details.popupWindow.getContentView().findViewById(R.id.profile_sex_w).performClick();
    assertEquals(details.getString(R.string.profile_sex_female), details.sexView.getText().toString());
    // Finishing the screen sends the choice; the wait below covers the upload.
    details.finish();
    waitUntil(() -> !ProfileManager.getCurrentProfile().isUploadPending());

    // a fresh copy from the provider
    boolean[] fetched = {false};
    ProfileManager.fetchProfile(app, new ProfileManager.ProfileCallback() {
      @Override public void onSuccess(app.profile.UserProfile p) { fetched[0] = true; }
      @Override public void onFailure() { }
    }, true);
    waitUntil(() -> fetched[0]);
    // A new details screen shows the sex from the fetched profile, not from the earlier screen.
    DetailsActivity again = Robolectric.buildActivity(DetailsActivity.class).setup().get();
    assertEquals(again.getString(R.string.profile_sex_female), again.sexView.getText().toString());
  }

  @Test
  public void someoneElsesDetailsAreShown() throws Exception {
    // the other user fills in a profile on their own phone
    java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(provider.server.baseUrl() + "/pd.ashx").openConnection();
    http.setDoOutput(true);
    http.getOutputStream().write("l=takenname&p=pw2&fn=Tess&ci=Gdansk".getBytes("UTF-8"));
    assertEquals(200, http.getResponseCode());
    // The screen is told whose details to show through "extra_login".
    Intent intent = new Intent(app, unique.packagename.contacts.PersonalDetailsActivity.class).putExtra("extra_login", "takenname");
    unique.packagename.contacts.PersonalDetailsActivity other =
        Robolectric.buildActivity(unique.packagename.contacts.PersonalDetailsActivity.class, intent).setup().get();
    waitUntil(() -> "Tess".contentEquals(other.firstNameView.getText()));
    assertEquals("Gdansk", other.cityView.getText().toString());
  }

  @Test
  public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
    // signed in and registered, as the app is when the profile is opened
    VippieApplication.triggerRegister();
    waitUntil(() -> AvatarManager.getInstance().database != null);
    MyProfileActivity profile = openProfile(Robolectric.buildActivity(MyProfileActivity.class));
    profile.avatarImage.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    PhotoChangeDialogFragment chooser = (PhotoChangeDialogFragment) profile.getSupportFragmentManager().findFragmentByTag("photoChange");
    ListView items = chooser.getView().findViewById(android.R.id.list);
    // Position 1 in the photo menu opens the gallery through a chooser intent.
    items.performItemClick(null, 1, 1);
    ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());

    File picked = new File(app.getCacheDir(), "picked.jpg");
    try (FileOutputStream out = new FileOutputStream(picked)) {
      // A 40×40 JPEG written to the cache dir is the picked image.
      Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
    // The picked file's URI is passed to the crop step as "sourceImageUri".
    assertEquals(Uri.fromFile(picked).toString(), crop.intent.getStringExtra("sourceImageUri"));
    shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    // The cropped avatar is saved under hidden storage as the login plus "av.jpg".
    File mine = new File(unique.packagename.util.StorageUtils.getHiddenStoragePath("avatars/") + "frankjonesav.jpg");
    waitUntil(mine::exists);
    // A non-zero avatar timestamp shows the profile has recorded the new avatar.
    assertNotEquals(0, ProfileManager.getCurrentProfile().getAvatarTimestamp());

    profile.avatarImage.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    chooser = (PhotoChangeDialogFragment) profile.getSupportFragmentManager().findFragmentByTag("photoChange");
    ((ListView) chooser.getView().findViewById(android.R.id.list)).performItemClick(null, 2, 2);
    assertFalse(mine.exists());
  }

  @Test
  public void callerIdListsTheBoughtNumber() throws Exception {
    provider.server.credit("frankjones", 10);
    ArrayList<NameValuePair> buy = new ArrayList<>();
    // The buyDid request with offer id 1 and area id 20 is sent through DidOfferProvider; the JSON
    // reply's "pn" is the bought number.
    buy.add(new BasicNameValuePair("dm", "buyDid"));
    buy.add(new BasicNameValuePair("pm", "{\"id\":1,\"areaId\":20}"));
    String did = new JSONObject(new DidOfferProvider(app, null).postRequest(buy)).getString("pn");
    // The registration username is set to the user's own number, the first choice in the caller ID
    // list.
    SettingsManagerImpl.getInstance().settingsStore.setString("settings_key_registration_username", "48600100600");

    UserDidNumberActivity screen = Robolectric.buildActivity(UserDidNumberActivity.class).setup().get();
    // Two buttons are expected: the own number, checked by default, then the bought one.
    waitUntil(() -> screen.didButtons != null && screen.didButtons.size() == 2);
    assertTrue(screen.didButtons.get(0).isChecked());
    assertEquals(did, screen.didButtons.get(1).getText().toString());
    screen.didButtons.get(1).performClick();
    screen.finish();
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // Choosing a number returns RESULT_OK with the number as the result intent's action.
    assertEquals(did, shadowOf(screen).getResultIntent().getAction());
    // Picking a caller ID does not change the display name.
    assertNotEquals(did, SettingsManagerImpl.getInstance().getDisplayName());
  }
}
