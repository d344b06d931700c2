package app.contacts.vcard;

import android.text.TextUtils;

import e.e.e.g1;
import e.f.l_2;
import e.g.f1;

import ezvcard.VCardVersion;

import java.util.ArrayList;
import java.util.List;

import app.util.StringHelpers;

/**
 * Reads and writes X-ID as the values LOGIN=<login> and CONTACT_ID=<id>.
 */
public class ContactIdScribe extends g1 {
	/**
	 * Constructs a new {@link ContactIdScribe} object.
	 */
	public ContactIdScribe() {
		super(ContactIdentity.class, "X-ID");
	}

	@Override
	public f1 c(String value, e.c_2 parameters, VCardVersion version,
			l_2 context, List warnings) {
		g1.c_2 reader = g1.k(value);

		long contactId = -1;
		String login = null;
		
		// Values may come in any order. Unknown values are ignored, and a repeated key overwrites
		// the earlier one. A non-numeric CONTACT_ID throws NumberFormatException.
		for(;;) {
			String valueString = reader.b();
			if(valueString == null) {
				break;
			}
			
			if(valueString.startsWith("LOGIN")) {
				String valueTokens[] = valueString.split("=");
				if(valueTokens.length == 2) {
					login = valueTokens[1];
				}
			} else if(valueString.startsWith("CONTACT_ID")) {
				String valueTokens[] = valueString.split("=");
				if(valueTokens.length == 2) {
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
	public String e(f1 property, VCardVersion version) {
		ContactIdentity id = (ContactIdentity) property;
		List<String> values = new ArrayList<String>();
		// LOGIN is left out when empty. CONTACT_ID is always written, even when it is -1.
		if (!TextUtils.isEmpty(id.login)) {
			String sipPart = StringHelpers.newStringBuilder("LOGIN=")
					.append(id.login).toString();
			values.add(sipPart);
		} 
		String idPart = StringHelpers.newStringBuilder("CONTACT_ID=")
				.append(id.contactId).toString();
		values.add(idPart);
		return g1.n(values.toArray());
	}

	@Override
	public e.c_2 b(VCardVersion version) {
		return null;
	}

}
