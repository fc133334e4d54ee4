package system;

import java.util.HashMap;

/**
 * Reads Android system properties (ro.product.brand, ...) and keeps each value once read.
 */
public class BuildProps {
    public static final HashMap<String, String> cache = new HashMap<>();

    /**
     * The property value, "" when it is not set or cannot be read.
     */
    public static String getProperty(String name) {
        synchronized (cache) {
            String value = cache.get(name);
            if (value == null) {
                try {
                    value = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, name);
                } catch (Exception e) {
                }
                if (value == null) {
                    value = "";
                }
                cache.put(name, value);
            }
            return value;
        }
    }
}
