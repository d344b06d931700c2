package app.events.ui;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns message text into the HTML that Html.fromHtml shows: links become anchors, emoticons
 * become img tags whose src is the emoticon text (see HtmlImageGetter), tags typed by the user are
 * escaped and line breaks kept. Entities already in the text (&amp;#160;) pass through.
 */
public class HtmlTextFormatter {

    /** A web address anywhere in the text; group 1 is the whole address. */
    public static final Pattern URL_PATTERN = Pattern.compile("(" + Patterns.WEB_URL + ")", Pattern.CASE_INSENSITIVE);

    /** Text with an e-mail address is not a link message even though its domain looks like one. */
    public static final Pattern excludePattern = Patterns.EMAIL_ADDRESS;

    public static String format(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 16);
        Matcher url = URL_PATTERN.matcher(text);
        Matcher emot = EmotIcons.EMOTICON_PATTERN.matcher(text);
        boolean hasUrl = url.find();
        boolean hasEmot = emot.find();
        int pos = 0;
        while (hasUrl || hasEmot) {
            boolean useUrl = hasUrl && (!hasEmot || url.start() <= emot.start());
            Matcher m = useUrl ? url : emot;
            sb.append(escape(text.substring(pos, m.start())));
            String found = escape(m.group());
            if (useUrl) {
                String href = found.contains("://") ? found : "http://" + found;
                sb.append("<a href=\"").append(href.replace("\"", "&quot;")).append("\">").append(found).append("</a>");
            } else {
                sb.append("<img src=\"").append(found.replace("\"", "&quot;")).append("\"/>");
            }
            pos = m.end();
            if (hasUrl && url.start() < pos) {
                hasUrl = url.find(pos);
            }
            if (hasEmot && emot.start() < pos) {
                hasEmot = emot.find(pos);
            }
        }
        sb.append(escape(text.substring(pos)));
        return sb.toString().replace("\n", "<br/>");
    }

    private static String escape(String s) {
        return s.replace("<", "&lt;").replace(">", "&gt;");
    }
}
