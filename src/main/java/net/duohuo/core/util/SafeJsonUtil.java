/*
 * Walks a parsed fastjson tree one dotted segment at a time in find: a JSONObject is entered by
 * key and a JSONArray by index. The typed getters turn any miss into a default instead of an
 * exception: an empty JSONArray, an empty string or 0.
 */
package net.duohuo.core.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Reads JSON by dotted paths such as "0.tburl" (array index, then key) without throwing. */
public class SafeJsonUtil {

    static Object find(Object json, String path) {
        Object node = json;
        for (String part : path.split("\\.")) {
            if (node instanceof JSONObject) {
                node = ((JSONObject) node).get(part);
            } else if (node instanceof JSONArray) {
                JSONArray array = (JSONArray) node;
                try {
                    int index = Integer.parseInt(part);
                    // An out-of-range index gives null rather than throwing. With "0.tburl" on an
                    // empty array, node becomes null, and the next segment then returns null.
                    node = index >= 0 && index < array.size() ? array.get(index) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return node;
    }

    public static JSONArray getJSONArray(Object json, String path) {
        Object value = find(json, path);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    public static String getString(Object json, String path) {
        Object value = find(json, path);
        return value == null ? "" : value.toString();
    }

    public static int getInteger(Object json, String path) {
        Object value = find(json, path);
        if (value instanceof Number) return ((Number) value).intValue();
        try {
            // A non-number such as "12 " is trimmed and parsed to 12. A missing value becomes the
            // text "null" and falls back to 0.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
