/*
 * Per-contact record built during cursor indexing, holding a raw contact id and an optional photo
 * URI string.
 */
package app.contacts.list;

public class ContactEntry {
    public String photoUri;
    public long rawContactId;

    public ContactEntry(long id, long rawContactId) {
        this.rawContactId = rawContactId;
    }
}
