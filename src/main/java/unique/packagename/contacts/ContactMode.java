package unique.packagename.contacts;

import android.content.Intent;

import unique.packagename.contacts.view.ContactPickMode;

/**
 * Why the contacts screen is opened; each mode starts ContactsFragmentActivity in its pick mode.
 */
public enum ContactMode {
    NORMAL(ContactPickMode.NORMAL),
    PICK_PHONE_NUMBER_FOR_TELL(ContactPickMode.PICK_INVITER),
    PICK_PHONE_NUMBER_FOR_TELL_SMS(ContactPickMode.PICK_ONLY_PHONE_NUMBER);

    public final ContactPickMode pickMode;

    ContactMode(ContactPickMode pickMode) {
        this.pickMode = pickMode;
    }

    /** Puts the "mode" extra that ContactsFragmentActivity reads. */
    public Intent setupStartIntent(Intent intent) {
        return intent.putExtra("mode", pickMode.ordinal());
    }
}
