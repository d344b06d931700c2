/*
 * Holds the contact id and login carried by the X-ID vCard property; ContactIdScribe and
 * ShareContactFragment set both public fields directly.
 */
package app.contacts.vcard;

import ezvcard.property.VCardProperty;

public class ContactIdentity extends VCardProperty {

	public long contactId;
	public String login;

	public ContactIdentity() {
		super();
	}

}
