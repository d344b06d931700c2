/*
 * Reads and writes the X-ID vCard property, which links a shared card to a contact id and, when
 * known, a login. _writeText emits KEY=value parts, with LOGIN first when present and CONTACT_ID
 * always. _parseText accepts the parts in any order.
 */
package app.contacts.vcard;

import android.text.TextUtils;

import ezvcard.VCardDataType;
import ezvcard.io.CannotParseException;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

import ezvcard.VCardVersion;

import java.util.ArrayList;
import java.util.List;

import app.util.StringHelpers;

public class ContactIdScribe extends VCardPropertyScribe<ContactIdentity> {
	/**
	 * Constructs a new {@link ContactIdScribe} object.
	 */
	public ContactIdScribe() {
		super(ContactIdentity.class, "X-ID");
	}

	@Override
	public ContactIdentity _parseText(String value, VCardDataType dataType, VCardVersion version,
			VCardParameters parameters, List<String> warnings) {
		SemiStructuredIterator reader = semistructured(value);

		// Defaults used when a part is absent: contactId stays -1 and login stays null.
		long contactId = -1;
		String login = null;
		
		for(;;) {
			String valueString = reader.next();
			if(valueString == null) {
				break;
			}
			
			// Parts with other prefixes are ignored, and a part with no value or more than one '='
			// is skipped, e.g. LOGIN=a=b leaves login null. A later duplicate key overwrites an
			// earlier one.
			if(valueString.startsWith("LOGIN")) {
				String valueTokens[] = valueString.split("=");
				if(valueTokens.length == 2) {
					login = valueTokens[1];
				}
			} else if(valueString.startsWith("CONTACT_ID")) {
				String valueTokens[] = valueString.split("=");
				if(valueTokens.length == 2) {
					// A non-numeric CONTACT_ID throws NumberFormatException out of the parser.
					contactId = Long.parseLong(valueTokens[1]);
				}
			} 
		}
		
		ContactIdentity ci = new ContactIdentity();
		ci.contactId = contactId;
		ci.login = login;
		return ci;
	}

	@Override
	public String _writeText(ContactIdentity property, VCardVersion version) {
		ContactIdentity id = (ContactIdentity) property;
		List<String> values = new ArrayList<String>();
		// LOGIN is omitted for a null or empty login, and the parser then reads it back as null.
		if (!TextUtils.isEmpty(id.login)) {
			String sipPart = StringHelpers.newStringBuilder("LOGIN=")
					.append(id.login).toString();
			values.add(sipPart);
		} 
		String idPart = StringHelpers.newStringBuilder("CONTACT_ID=")
				.append(id.contactId).toString();
		values.add(idPart);
		return structured(values.toArray());
	}

	@Override
	public VCardDataType _defaultDataType(VCardVersion version) {
		return null;
	}

}
