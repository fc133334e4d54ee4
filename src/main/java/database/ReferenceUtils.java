package database;

/**
 * Service references of stream entries: an Enigma2 reference whose path is a URL
 * ("...:http%3a//host%3a8001/1%3a0%3a19%3a...%3a:Name") carries the reference of the service it
 * streams after the host part.
 */
public class ReferenceUtils {
    public static boolean isStreamReference(String reference) {
        return reference != null && reference.toLowerCase().contains("%3a//");
    }

    /**
     * The service reference carried in the stream URL, decoded; fallback (or "" when that is
     * null) when there is none.
     */
    public static String extractReference(String reference, String fallback) {
        int scheme = reference.toLowerCase().indexOf("%3a//");
        if (scheme >= 0) {
            int slash = reference.indexOf('/', scheme + 5);
            if (slash >= 0) {
                String carried = reference.substring(slash + 1);
                int end = carried.indexOf(':');
                if (end >= 0) {
                    carried = carried.substring(0, end);
                }
                carried = carried.replace("%3a", ":").replace("%3A", ":");
                if (carried.length() > 0) {
                    return carried;
                }
            }
        }
        return fallback != null ? fallback : "";
    }
}
