package app.task;

/**
 * Stand-in for the app maker's own servers, which are not reachable here: the licence server
 * (LicenseTask), the version server (VersionTask) and the HbbTV portal list (HbbtvUpdateTask).
 * The licence server always refuses; the other two give no answer, as an unreachable server would.
 */
public final class VendorServer {
    public static final String NOT_AVAILABLE = "Server not available";

    /** The licence check: always refused, so no licence is ever granted. */
    public static boolean validateLicense(final LicenseTask task) {
        task.message = NOT_AVAILABLE;
        return false;
    }

    /** The version check: no answer, so the task reports failure and shows nothing. */
    public static boolean checkVersion(final VersionTask task) {
        task.message = NOT_AVAILABLE;
        return false;
    }

    /** The HbbTV portal list: no answer (null). */
    public static java.util.List getHbbtvPortals(final HbbtvUpdateTask task) {
        task.message = NOT_AVAILABLE;
        return null;
    }
}
