package app.model2;

import java.util.ArrayList;

/**
 * The movie locations (directories) of the receiver, in the order the receiver lists them.
 */
public class LocationList {
    public ArrayList<String> locations = new ArrayList<>();

    /**
     * The path with exactly one trailing slash when withSlash is set, else with none. Null stays
     * null.
     */
    public static String normalize(String path, boolean withSlash) {
        if (path == null) {
            return null;
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return withSlash && !path.endsWith("/") ? path + "/" : path;
    }

    /**
     * True when both name the same directory, with or without a trailing slash.
     */
    public static boolean isSameLocation(String first, String second) {
        return first != null && second != null && normalize(first, true).equals(normalize(second, true));
    }

    /**
     * The script texts handed to the WebView are stored encoded; they are passed on as they are
     * stored (not decoded here).
     */
    public static String k(String text) {
        return text;
    }
}
