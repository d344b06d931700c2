/*
 * Reads and writes the X-PHOTO vCard property, which carries an avatar reference as two
 * semicolon-separated parts: a TYPE=<AvatarType name> part and an id. _writeText produces that
 * pair and _parseText reads it back. The parser falls back to ATT_ID whenever the first part does
 * not yield a known type name.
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
import app.logging.AppLogger;
import unique.packagename.contacts.vcard.AvatarCustomField;
import unique.packagename.contacts.vcard.AvatarCustomField.AvatarType;

public class AvatarCustomFieldScribe extends VCardPropertyScribe<AvatarCustomField> {

    /** Constructs a new {@link AvatarCustomFieldScribe} object. */
    public AvatarCustomFieldScribe() {
        super(AvatarCustomField.class, "X-PHOTO");
    }

    @Override
    public AvatarCustomField _parseText(String value, VCardDataType dataType, VCardVersion version, VCardParameters parameters, List<String> warnings) {
        SemiStructuredIterator reader = semistructured(value);

        // The first part must exist. It is consumed as the type part even when it does not start
        // with TYPE, so the id is always taken from the second part.
        String typeS = reader.next();
        if (typeS == null) {
            throw new CannotParseException("Property value is blank.");
        }

        AvatarCustomField.AvatarType type = AvatarType.ATT_ID;
        // Only TYPE=NAME with exactly one '=' is read: TYPE=LOGIN yields LOGIN, while TYPE= or
        // TYPE=A=B keep ATT_ID. An unknown name is logged and also keeps ATT_ID.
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
        
        
        // A missing or empty id makes the whole property unparseable.
        String id = reader.next();
        if (TextUtils.isEmpty(id)) {
            throw new CannotParseException("Property value is blank.");
        }

        return AvatarCustomField.create(type, id);
    }

    @Override
    public String _writeText(AvatarCustomField property, VCardVersion version) {
    	AvatarCustomField field = ((AvatarCustomField) property);
    	AvatarType type = field.type;
    	String idValue = field.value;
    	
    	List<String> values = new ArrayList<String>();
    	String typePhrase = StringHelpers.newStringBuilder("TYPE=")
    			.append(type.name()).toString();
		values.add(typePhrase);
		values.add(idValue);
        // Writes the type part first, matching the order _parseText expects.
        return structured(values.toArray());
    }

	@Override
	public VCardDataType _defaultDataType(VCardVersion version) {
		return null;
	}

}
