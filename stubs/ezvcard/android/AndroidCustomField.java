// Stand-in for AndroidCustomField of ez-vcard-android: the X-ANDROID-CUSTOM property, a mime type
// followed by its values.
package ezvcard.android;

import java.util.ArrayList;
import java.util.List;

import ezvcard.property.VCardProperty;

public class AndroidCustomField extends VCardProperty {
    public String type;
    public final List<String> values = new ArrayList<>();
}
