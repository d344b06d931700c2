package unique.packagename.contacts.view;

/**
 * What tapping a contact does. Passed between screens by ordinal, and the contact lists switch on
 * ordinal(), so the order is fixed.
 */
public enum ContactPickMode {
    /** Opens the contact. */
    NORMAL,
    /** Shown as ContactMultiplePickFragment. */
    PICK_MULTIPLE,
    /** Sharing to a contact. */
    SHARE,
    /** Returns a number; a typed number is offered as an extra row. */
    PICK_PHONE_NUMBER,
    /** Returns the contact id with its lookup key. */
    PICK_CONTACT,
    /** Returns the contact id, to a ContactIdListener host if there is one. */
    PICK_CONTACT_ID,
    /** Picks who invited the user. */
    PICK_INVITER,
    /** Toggles numbers into a multiple selection. */
    PICK_MULTIPLE_VIPPIE_NUMBER,
    /** Picks a number to tell a friend about the app. */
    PICK_ONLY_PHONE_NUMBER
}
