/*
 * Adapts DID view events for the user DID number screen, where most callbacks do nothing.
 * showLoading and hideLoading post progress dialog runnables to the activity's handler.
 * showNumbers builds one radio button per number on that handler and picks the checked one. It
 * shares the activity's progressDialog, didButtons, didGroup, selectedDid and selectedIndex
 * fields.
 */
package app.profile;

import android.app.ProgressDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import app.account2.SettingsManagerImpl;
import app.did.DidNumber;
import app.did.DidOffer;
import app.did.AreaOffer;
import app.did.DidView;

import unique.packagename.features.profile.UserDidNumberActivity;

/**
 * DID view callbacks of the user DID number screen
 */
public class DidNumberViewCallbacks implements DidView {

    public final UserDidNumberActivity activity;

    public DidNumberViewCallbacks(UserDidNumberActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onInsufficientFunds() {
    }

    @Override
    public void onNumberRemoved(String did) {
    }

    @Override
    public void onNumberBought(DidNumber did) {
    }

    @Override
    public void showLoading() {
        final ProgressDialog pd = activity.progressDialog;
        // A show is posted only when no dialog exists or it is hidden, so repeated calls do not
        // stack dialogs. The check runs on the caller's thread, before the post.
        if (pd == null || !pd.isShowing()) {
            activity.handler.post(new ShowProgressRunnable(activity));
        }
    }

    @Override
    public void hideLoading() {
        // Hide is always posted; HideProgressRunnable does nothing when the dialog is already
        // null.
        activity.handler.post(new HideProgressRunnable(activity));
    }

    @Override
    public void onCommunicationError() {
    }

    @Override
    public void onUnknownError() {
    }

    @Override
    public void showAreas(ArrayList<AreaOffer> areas) {
    }

    @Override
    public void showOffers(TreeMap<String, DidOffer[]> offers) {
    }

    /**
     * fills the DID group with the registration number, the selected DID and the given numbers
     * and checks the current one
     */
    @Override
    public void showNumbers(final ArrayList<DidNumber> numbers) {
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // The two extra slots allow for the registration button and the selected DID ahead
                // of the given numbers.
                activity.didButtons = new ArrayList<>(numbers.size() + 2);
                final SettingsManagerImpl sm = SettingsManagerImpl.getInstance();
                String registrationUserName = sm.getRegistrationUsername();
                boolean found;
                if (!TextUtils.isEmpty(registrationUserName)) {
                    UserDidNumberActivity.PrefixedTextView didButton = activity.new PrefixedTextView(activity.context);
                    activity.styleRadioButton(didButton);
                    didButton.setText(registrationUserName);
                    activity.didGroup.addView(didButton);
                    activity.didButtons.add(didButton);
                } else {
                    // Without a registration username, the selected DID defaults to the current
                    // profile's phone.
                    activity.selectedDid = ProfileManager.getCurrentProfile().getPhone();
                }

                // The selected DID gets its own button unless it is empty or equals the
                // registration username, which already has one.
                if (!TextUtils.isEmpty(activity.selectedDid) && !activity.selectedDid.equals(registrationUserName)) {
                    UserDidNumberActivity.PrefixedTextView didButton = activity.new PrefixedTextView(activity.context);
                    activity.styleRadioButton(didButton);
                    didButton.setText(activity.selectedDid);
                    activity.didGroup.addView(didButton);
                    activity.didButtons.add(didButton);
                }
                for (int i = 0; i < numbers.size(); ++i) {
                    UserDidNumberActivity.PrefixedTextView didButton = activity.new PrefixedTextView(activity.context);
                    activity.styleRadioButton(didButton);
                    activity.didGroup.addView(didButton);
                    // Listed numbers go through setPrefixedText rather than setText, unlike the
                    // two buttons above.
                    didButton.setPrefixedText(numbers.get(i).phoneNumber, true);

                    activity.didButtons.add(didButton);
                }
                if (!activity.didButtons.isEmpty()) {

                    String profileDisplayName = sm.getDisplayName();
                    registrationUserName = sm.getRegistrationUsername();

                    found = false;
                    // Matching uses the trimmed button text. The loop does not stop at a hit, so
                    // when several buttons match, the last one ends up as selectedIndex.
                    for (int i = 0; i < activity.didButtons.size(); i++) {
                        if (activity.didButtons.get(i) != null) {
                            if (activity.didButtons.get(i).getText().toString().trim().equals(profileDisplayName)) {
                                activity.selectedIndex = i;
                                activity.didButtons.get(i).setChecked(true);
                                found = true;
                            }
                        }
                    }
                    // Without a display name match, the button holding the registration username
                    // is chosen instead.
                    if (!found) {  // find username (Registration phone number)
                        for (int i = 0; i < activity.didButtons.size(); i++) {
                            if (activity.didButtons.get(i) != null) {
                                if (activity.didButtons.get(i).getText().toString().trim().equals(registrationUserName)) {
                                    activity.selectedIndex = i;
                                    activity.didButtons.get(i).setChecked(true);
                                    found = true;
                                }
                            }
                        }
                    }

                    // With no match on either name, the first button is checked. For example,
                    // display name "Bob", registration "123" and buttons "555", "777" give index
                    // 0.
                    if (!found){
                        activity.didButtons.get(0).setChecked(true);
                        activity.selectedIndex = 0;
                    }


                }

            }
        });
    }

}
