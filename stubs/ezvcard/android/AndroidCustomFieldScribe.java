// Stand-in for AndroidCustomFieldScribe of ez-vcard-android: reads and writes X-ANDROID-CUSTOM.
package ezvcard.android;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCardDataType;
import ezvcard.VCardVersion;
import ezvcard.io.scribe.VCardPropertyScribe;
import ezvcard.parameter.VCardParameters;

public class AndroidCustomFieldScribe extends VCardPropertyScribe<AndroidCustomField> {
    public AndroidCustomFieldScribe() {
        super(AndroidCustomField.class, "X-ANDROID-CUSTOM");
    }

    @Override
    protected VCardDataType _defaultDataType(VCardVersion version) {
        return VCardDataType.TEXT;
    }

    @Override
    protected String _writeText(AndroidCustomField property, VCardVersion version) {
        List<Object> all = new ArrayList<>();
        all.add(property.type);
        all.addAll(property.values);
        return structured(all.toArray());
    }

    @Override
    protected AndroidCustomField _parseText(String value, VCardDataType dataType, VCardVersion version,
                                            VCardParameters parameters, List<String> warnings) {
        SemiStructuredIterator it = semistructured(value);
        AndroidCustomField field = new AndroidCustomField();
        // The type keeps any vnd.android.cursor prefix here; ez-vcard-android strips it into an
        // item or dir flag.
        field.type = it.next();
        for (String next = it.next(); next != null; next = it.next()) {
            field.values.add(next);
        }
        return field;
    }
}
