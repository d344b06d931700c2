/*
 * vCard property holding an avatar reference as a kind plus a string value; the no-argument
 * constructor defaults the kind to ATT_ID, and create sets both.
 */
package unique.packagename.contacts.vcard;

import ezvcard.property.VCardProperty;

public class AvatarCustomField extends VCardProperty {
	
	public enum AvatarType {ATT_ID, TEMP_ID, LOGIN}

	public AvatarType type;
	public String value;
	
	public AvatarCustomField() {
		type = AvatarType.ATT_ID;
	}
	
	public static AvatarCustomField create(AvatarType newType, String newValue) {
		AvatarCustomField f = new AvatarCustomField();

		f.type = newType;
		f.value = newValue;

		return f;
	}
}
