/*
 * Handles the add-to-phonebook tap on the found-user screen. It fills a ContactIntentBuilder from
 * the fragment's FoundUser and shows a two-item dialog whose choices go to a
 * ContactPickClickListener. It then stores the builder as the fragment's pendingContact, so the
 * fragment's onActivityResult can pass the later result back to it.
 */
package app.contacts.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.cloudphone.xwebphone.R;

import app.contacts.invite.ContactIntentBuilder;
import app.contacts.invite.ContactPickClickListener;
import unique.packagename.features.search.FoundUser;

public class AddContactClickListener implements View.OnClickListener {
    public final FoundUserInfoFragment fragment;

    public AddContactClickListener(FoundUserInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Set before leaving the screen; the fragment's next onResume clears it and posts
        // ClearPendingRunnable.
        this.fragment.resumePending = true;
        ContactIntentBuilder builder = new ContactIntentBuilder(null);
        FoundUser foundUser = this.fragment.foundUser;
        // Adds a leading plus when missing: "4412" becomes "+4412", while "+4412" and an empty or
        // null number are copied unchanged.
        if (!TextUtils.isEmpty(foundUser.phoneNumber)
                && !foundUser.phoneNumber.startsWith("+")) {
            builder.phone = "+" + foundUser.phoneNumber;
        } else {
            builder.phone = foundUser.phoneNumber;
        }

        if (!TextUtils.isEmpty(foundUser.userName)) {
            builder.name = foundUser.userName;
        } else {
            builder.name = foundUser.firstName + " " + foundUser.lastName;
        }

        builder.email = foundUser.email;
        Activity activity = this.fragment.getActivity();
        ContactPickClickListener listener = new ContactPickClickListener(builder, this.fragment);
        // Item order matters, because the dialog reports the tapped position to the pick listener:
        // 0 is create new, 1 is choose existing.
        String[] items = new String[]{
                activity.getResources().getString(R.string.menu_create_new_contact),
                activity.getResources().getString(R.string.menu_choose_existing_contact),
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.menu_add_to_phonebook);
        dialogBuilder.setItems(items, listener);
        dialogBuilder.create().show();
        this.fragment.pendingContact = builder;
    }
}
