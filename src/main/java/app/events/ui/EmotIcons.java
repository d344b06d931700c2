/*
 * Maps emoticon text to drawable resources and builds one regex that finds any of them in a
 * message. Each EmotIcon compiles a quoted pattern for its own text. The static block then copies
 * every text into ICON_MAP and joins every pattern, in array order, into EMOTICON_PATTERN. A match
 * from the big pattern yields the text, which getIcon turns back into a resource id, so the array,
 * the map and the pattern must all be built from the same entries.
 */
package app.events.ui;

import com.cloudphone.xwebphone.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EmotIcons {

    /**
     * Several texts share one drawable; for example ":-)" and ":)" both map to ic_emot_20. Array
     * order is also the alternation order in EMOTICON_PATTERN, so where two entries could match at
     * the same position, the one listed first is chosen.
     */
    public static final EmotIcon[] EMOTICONS = new EmotIcon[]{
        new EmotIcon("<lol>", R.drawable.ic_emot_1),
        new EmotIcon("<LOL>", R.drawable.ic_emot_1),
        new EmotIcon(";-)", R.drawable.ic_emot_2),
        new EmotIcon(";)", R.drawable.ic_emot_2),
        new EmotIcon("8-)", R.drawable.ic_emot_3),
        new EmotIcon("8)", R.drawable.ic_emot_3),
        new EmotIcon("<bigeyes>", R.drawable.ic_emot_3),
        new EmotIcon(";-P", R.drawable.ic_emot_4),
        new EmotIcon(";P", R.drawable.ic_emot_4),
        new EmotIcon(";-p", R.drawable.ic_emot_4),
        new EmotIcon(";p", R.drawable.ic_emot_4),
        new EmotIcon(";-D", R.drawable.ic_emot_5),
        new EmotIcon(";D", R.drawable.ic_emot_5),
        new EmotIcon(";-d", R.drawable.ic_emot_5),
        new EmotIcon(";d", R.drawable.ic_emot_5),
        new EmotIcon("B-|", R.drawable.ic_emot_6),
        new EmotIcon("B|", R.drawable.ic_emot_6),
        new EmotIcon("B-D", R.drawable.ic_emot_7),
        new EmotIcon("BD", R.drawable.ic_emot_7),
        new EmotIcon(":-o", R.drawable.ic_emot_8),
        new EmotIcon(":o", R.drawable.ic_emot_8),
        new EmotIcon(":-O", R.drawable.ic_emot_8),
        new EmotIcon(":O", R.drawable.ic_emot_8),
        new EmotIcon("O.o", R.drawable.ic_emot_9),
        new EmotIcon("o.O", R.drawable.ic_emot_9),
        new EmotIcon("X-D", R.drawable.ic_emot_10),
        new EmotIcon("XD", R.drawable.ic_emot_10),
        new EmotIcon("x-D", R.drawable.ic_emot_10),
        new EmotIcon("xD", R.drawable.ic_emot_10),
        new EmotIcon(":-*", R.drawable.ic_emot_11),
        new EmotIcon(":*", R.drawable.ic_emot_11),
        new EmotIcon(":-@", R.drawable.ic_emot_12),
        new EmotIcon(":@", R.drawable.ic_emot_12),
        new EmotIcon("<love>", R.drawable.ic_emot_13),
        new EmotIcon("($)", R.drawable.ic_emot_14),
        new EmotIcon("<dollars>", R.drawable.ic_emot_14),
        new EmotIcon("(*)", R.drawable.ic_emot_15),
        new EmotIcon("<stars>", R.drawable.ic_emot_15),
        new EmotIcon(">:o", R.drawable.ic_emot_16),
        new EmotIcon(">:-o", R.drawable.ic_emot_16),
        new EmotIcon(">:O", R.drawable.ic_emot_16),
        new EmotIcon(">:-O", R.drawable.ic_emot_16),
        new EmotIcon("B->", R.drawable.ic_emot_17),
        new EmotIcon("B>", R.drawable.ic_emot_17),
        new EmotIcon("=P", R.drawable.ic_emot_18),
        new EmotIcon("=p", R.drawable.ic_emot_18),
        new EmotIcon("<3", R.drawable.ic_emot_19),
        new EmotIcon("<hearts>", R.drawable.ic_emot_19),
        new EmotIcon(":-)", R.drawable.ic_emot_20),
        new EmotIcon(":)", R.drawable.ic_emot_20),
        new EmotIcon("<omg>", R.drawable.ic_emot_21),
        new EmotIcon(":-(", R.drawable.ic_emot_22),
        new EmotIcon(":(", R.drawable.ic_emot_22),
        new EmotIcon("<smoking>", R.drawable.ic_emot_23),
        new EmotIcon(":'-(", R.drawable.ic_emot_24),
        new EmotIcon(":'(", R.drawable.ic_emot_24),
        new EmotIcon(":-x", R.drawable.ic_emot_25),
        new EmotIcon(":x", R.drawable.ic_emot_25),
        new EmotIcon(":-X", R.drawable.ic_emot_25),
        new EmotIcon(":X", R.drawable.ic_emot_25),
        new EmotIcon("=D", R.drawable.ic_emot_26),
        new EmotIcon(">:-)", R.drawable.ic_emot_27),
        new EmotIcon(">:)", R.drawable.ic_emot_27),
        new EmotIcon(":-|", R.drawable.ic_emot_28),
        new EmotIcon(":|", R.drawable.ic_emot_28),
        new EmotIcon(":-P", R.drawable.ic_emot_29),
        new EmotIcon(":P", R.drawable.ic_emot_29),
        new EmotIcon(":-p", R.drawable.ic_emot_29),
        new EmotIcon(":p", R.drawable.ic_emot_29),
        new EmotIcon("8-*", R.drawable.ic_emot_30),
        new EmotIcon("8*", R.drawable.ic_emot_30),
        new EmotIcon("<search>", R.drawable.ic_emot_31),
        new EmotIcon("B-)", R.drawable.ic_emot_32),
        new EmotIcon("B)", R.drawable.ic_emot_32),
        new EmotIcon(":-<", R.drawable.ic_emot_33),
        new EmotIcon(":<", R.drawable.ic_emot_33),
        new EmotIcon(">:-D", R.drawable.ic_emot_34),
        new EmotIcon(">:D", R.drawable.ic_emot_34),
        new EmotIcon(":-D", R.drawable.ic_emot_35),
        new EmotIcon(":D", R.drawable.ic_emot_35),
        new EmotIcon("<ayfkm>", R.drawable.ic_emot_36),
        new EmotIcon("$-D", R.drawable.ic_emot_37),
        new EmotIcon("$D", R.drawable.ic_emot_37),
        new EmotIcon("|-O", R.drawable.ic_emot_38),
        new EmotIcon("|O", R.drawable.ic_emot_38),
        new EmotIcon("<tired>", R.drawable.ic_emot_38),
        new EmotIcon(":->", R.drawable.ic_emot_39),
        new EmotIcon(":>", R.drawable.ic_emot_39),
        new EmotIcon("<mustache>", R.drawable.ic_emot_40),
        new EmotIcon("<santa>", R.drawable.ic_emot_41),
        new EmotIcon("x_x", R.drawable.ic_emot_42),
        new EmotIcon("<dead>", R.drawable.ic_emot_42),
        new EmotIcon("<reindeer>", R.drawable.ic_emot_43),
        new EmotIcon(":-F", R.drawable.ic_emot_44),
        new EmotIcon(":F", R.drawable.ic_emot_44),
        new EmotIcon("O:-)", R.drawable.ic_emot_45),
        new EmotIcon("O:)", R.drawable.ic_emot_45),
        new EmotIcon("<sweat>", R.drawable.ic_emot_46),
        new EmotIcon(":-]", R.drawable.ic_emot_47),
        new EmotIcon(":]", R.drawable.ic_emot_47),
        new EmotIcon("<clover>", R.drawable.ic_emot_48),
        new EmotIcon("<sun>", R.drawable.ic_emot_49),
        new EmotIcon("<flower>", R.drawable.ic_emot_50),
        new EmotIcon("<bear>", R.drawable.ic_emot_51),
        new EmotIcon("<clown>", R.drawable.ic_emot_52)
    };

    /**
     * Keyed by exact, case-sensitive text and built once in the static block from EMOTICONS.
     */
    public static final Map<String, Integer> ICON_MAP;

    /**
     * Group 1 of each match holds the whole emoticon text, which is the lookup key for ICON_MAP
     * and getIcon.
     */
    public static final Pattern EMOTICON_PATTERN;

    static {
        // populate icon map
        Map<String, Integer> map = new HashMap<String, Integer>(EMOTICONS.length);

        for (EmotIcon emot : EMOTICONS) {
            // A text repeated in the array would overwrite its earlier entry, so the last
            // occurrence would decide the icon.
            map.put(emot.text, emot.iconRes);
        }

        ICON_MAP = map;

        // construct pattern
        StringBuffer patternBuffer = new StringBuffer(512);
        patternBuffer.append("(");

        // Each alternative is wrapped in a non-capturing group so that only the outer group
        // captures. The bar goes between entries but not after the last, so two entries a and b
        // give "((?:a)|(?:b))".
        for (int i = 0, last = EMOTICONS.length - 1; i <= last; i++) {
            patternBuffer.append(String.format("(?:%s)", EMOTICONS[i].pattern.pattern()));

            if (i < last) {
                patternBuffer.append("|");
            }
        }

        patternBuffer.append(")");

        // A find scans left to right and takes the earliest start position, so in ">:)" the match
        // is ">:)" (ic_emot_27) rather than the ":)" inside it.
        EMOTICON_PATTERN = Pattern.compile(patternBuffer.toString());
    }

    /**
     * @param iconStr emoticon text
     * @return Drawable resource id
     * @throws IllegalArgumentException if no icon is registered for the text
     */
    synchronized public static int getIcon(String iconStr) {
        // The key is checked with containsKey before get, so text with no entry, including null,
        // throws IllegalArgumentException instead of unboxing a null Integer.
        final Map<String, Integer> im = ICON_MAP;
        
        if (!im.containsKey(iconStr)) {
            throw new IllegalArgumentException("Icon not found for emot string: " + iconStr);
        }

        return im.get(iconStr);
    }

    /**
     * One emoticon: its literal text, its drawable id and a compiled pattern that matches exactly
     * that text.
     */
    public static class EmotIcon {
        public String text;
        public int iconRes;
        public Pattern pattern;

        public EmotIcon(String text, int iconRes) {
            // \Q...\E quotes the text so that characters such as ( ) * | $ match literally instead
            // of acting as regex syntax.
            String t = String.format("\\Q%s\\E", text);

            this.text = text;
            this.iconRes = iconRes;

            // emoticons starting with ':' must not match the "mailto:" prefix
            if (text.startsWith(":")) {
                // After the two-character \Q prefix the leading colon sits at index 2, so i is 0
                // and the lookbehind goes at the very start. ":)" becomes "(?<!mailto)\Q:)\E",
                // which rejects a colon that directly follows "mailto".
                int i = t.indexOf(":") - 2;

                if (i > -1) {
                    StringBuilder sb = new StringBuilder(t);
                    sb.insert(i, "(?<!mailto)");
                    t = sb.toString();
                }
            }

            // The static block reads this pattern's string, so the lookbehind also carries over
            // into EMOTICON_PATTERN.
            this.pattern = Pattern.compile(t);
        }

        /**
         * Returns the raw text, not the quoted pattern.
         */
        public String toString() {
            return text;
        }

    }

}
