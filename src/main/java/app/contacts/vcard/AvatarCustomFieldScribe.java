package app.contacts.vcard;

import android.text.TextUtils;

import e.e.e.g1;
import e.f.l_2;
import e.g.f1;

import ezvcard.VCardVersion;

import java.util.ArrayList;
import java.util.List;

import app.util.StringHelpers;
import app.logging.AppLogger;
import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.contacts.vcard.AvatarCustomField.AvatarType;

/**
 * Reads and writes X-PHOTO as two values: "TYPE=<AvatarType name>" first, then the id.
 */
public class AvatarCustomFieldScribe extends g1 {

    /** Constructs a new {@link AvatarCustomFieldScribe} object. */
    public AvatarCustomFieldScribe() {
        super(AvatarCustomField.class, "X-PHOTO");
    }

    @Override
    public f1 c(String value, e.c_2 parameters, VCardVersion version, l_2 context, List warnings) {
        g1.c_2 reader = g1.k(value);

        String typeS = reader.b();
        if (typeS == null) {
            throw new e.e.d_2("Property value is blank.");
        }

        AvatarCustomField.AvatarType type = AvatarType.ATT_ID;
        // Only an exact TYPE=<name> phrase changes the type. A phrase like "TYPE=A=B" silently
        // keeps ATT_ID. An unknown name is logged and also keeps ATT_ID.
        if(typeS.startsWith("TYPE")) {
        	String splittedValues[] = typeS.split("=");
        	if(splittedValues.length == 2) {
        		String typeString = splittedValues[1];
        		try {
        			type = AvatarCustomField.AvatarType.valueOf(typeString);
        		} catch(IllegalArgumentException e) {
        			String logStr = StringHelpers.concatTwoStrings("AvatarCustomFieldScribe wrong type:", typeS);
        			AppLogger.log.warn(logStr);
        		}
        	}
        }
        
        
        // A missing or empty id rejects the whole property.
        String id = reader.b();
        if (TextUtils.isEmpty(id)) {
            throw new e.e.d_2("Property value is blank.");
        }

        return AvatarCustomField.create(type, id);
    }

    @Override
    public String e(f1 property, VCardVersion version) {
    	AvatarCustomField field = ((AvatarCustomField) property);
    	AvatarType type = field.type;
    	String idValue = field.value;
    	
    	// The type is written before the id, matching the order the reader expects.
    	List<String> values = new ArrayList<String>();
    	String typePhrase = StringHelpers.newStringBuilder("TYPE=")
    			.append(type.name()).toString();
		values.add(typePhrase);
		values.add(idValue);
        return g1.n(values.toArray());
    }

	@Override
	public e.c_2 b(VCardVersion version) {
		return null;
	}

}
