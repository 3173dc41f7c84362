package ch.zalridex.android.util;

import android.text.Html;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Text helpers for server texts: emptiness and JSON checks, and the conversions between plain
 * text with line breaks and the HTML that Html.fromHtml renders.
 */
public class HtmlUtils {

    /**
     * True for null, empty or blank text.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * True when the text parses as JSON, so Gson may read it.
     */
    public static boolean isValid(String json) {
        if (isEmpty(json))
            return false;
        try {
            new JsonParser().parse(json);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }

    /**
     * Null becomes "", and Windows or old Mac line breaks become "\n".
     */
    public static String normalize(String text) {
        if (text == null)
            return "";
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Turns escaped entities (&amp;lt;b&amp;gt; and the like) back into characters, so markup sent
     * escaped is rendered.
     */
    public static String unescape(String text) {
        return StringEscapeUtils.unescapeHtml4(text);
    }

    /**
     * Plain text with line breaks to HTML for Html.fromHtml: line breaks become &lt;br&gt;. Null
     * gives "".
     */
    public static String toHtml(String text) {
        return normalize(text).replace("\n", "<br>");
    }

    /**
     * HTML to its plain text, for views that show a String.
     */
    public static String fromHtml(String html) {
        return Html.fromHtml(normalize(html)).toString().trim();
    }
}
