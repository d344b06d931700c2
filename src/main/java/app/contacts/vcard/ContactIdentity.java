package app.contacts.vcard;

import e.g.f1;

/**
 * Value of the X-ID property. contactId is -1 and login is null when they were not present.
 */
public class ContactIdentity extends f1 {

	public long contactId;
	public String login;

	public ContactIdentity() {
		super();
	}

}
