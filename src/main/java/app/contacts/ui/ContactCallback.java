/*
 * Receives the Contact the user picked, through onContactSelected.
 */
package app.contacts.ui;

import com.jalvatra.contacts.Contact;

public interface ContactCallback {
    void onContactSelected(Contact contact);
}
