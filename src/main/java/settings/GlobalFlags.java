package settings;

/**
 * Process-wide switch read by AppHelper.
 */
public class GlobalFlags {
    public static boolean enabled;
}
