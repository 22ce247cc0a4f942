// Stand-in for the NetEase weibo SDK (t4j): date parsing and JSON helpers shared by the data objects.
package t4j;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class TBlogResponse {
    /** Format of every "created_at" the API sends. */
    public static final String DATE_FORMAT = "EEE MMM dd HH:mm:ss Z yyyy";

    /** Parses text with the given pattern (US locale); a missing or unparsable date is an error. */
    public static Date parseDate(String text, String format) throws TBlogException {
        if (text == null || format == null) {
            throw new TBlogException("no date to parse");
        }
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new TBlogException("unparsable date \"" + text + "\" for \"" + format + "\"", e);
        } catch (IllegalArgumentException e) {
            throw new TBlogException("bad date pattern \"" + format + "\"", e);
        }
    }

    /** The key's value as text; null when missing or JSON null. */
    public static String getString(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /** The key's value as a long, whether sent as a number or as text; 0 when missing. */
    public static long getLong(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = getString(json, key);
        if (text == null || text.trim().length() == 0) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException notNumber) {
                return 0;
            }
        }
    }

    public static int getInt(JSONObject json, String key) {
        return (int) getLong(json, key);
    }

    /** Accepts true/false as well as 1/0. */
    public static boolean getBoolean(JSONObject json, String key) {
        String text = getString(json, key);
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /** The key's date in the API format; null when missing. */
    public static Date getDate(JSONObject json, String key) throws TBlogException {
        String text = getString(json, key);
        return text == null || text.length() == 0 ? null : parseDate(text, DATE_FORMAT);
    }
}
