/*
 * Static lookup table from MIME subtype strings of office and PDF documents to an icon drawable
 * and a label string resource.
 */
package app.util3;

import com.cloudphone.xwebphone.R;

import java.util.HashMap;
import java.util.Map;

public class DocumentTypes {

    public static final Map<String, DocumentTypeInfo> DOCUMENT_TYPES = new HashMap<>();

    static {
        // Legacy and OpenXML subtypes of the same application share one icon and label, so both
        // display alike; keys match exactly, and an unlisted subtype gets null from get.
        DOCUMENT_TYPES.put("vnd.ms-excel", new DocumentTypeInfo(R.drawable.ic_excel, R.string.document_type_excel));
        DOCUMENT_TYPES.put("vnd.openxmlformats-officedocument.spreadsheetml.sheet", new DocumentTypeInfo(R.drawable.ic_excel, R.string.document_type_excel));
        DOCUMENT_TYPES.put("vnd.ms-powerpoint", new DocumentTypeInfo(R.drawable.ic_powerpoint, R.string.document_type_ppt));
        DOCUMENT_TYPES.put("vnd.openxmlformats-officedocument.presentationml.presentation", new DocumentTypeInfo(R.drawable.ic_powerpoint, R.string.document_type_ppt));
        DOCUMENT_TYPES.put("msword", new DocumentTypeInfo(R.drawable.ic_word, R.string.document_type_word));
        DOCUMENT_TYPES.put("vnd.openxmlformats-officedocument.wordprocessingml.document", new DocumentTypeInfo(R.drawable.ic_word, R.string.document_type_word));
        // PDF uses the generic document icon.
        DOCUMENT_TYPES.put("pdf", new DocumentTypeInfo(R.drawable.ic_doc, R.string.document_type_pdf));
    }

    /**
     * Pair of final resource ids, an icon and a label.
     */
    public static class DocumentTypeInfo {

        public final int iconRes;
        public final int labelRes;

        public DocumentTypeInfo(final int iconRes, final int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }

    }
}
