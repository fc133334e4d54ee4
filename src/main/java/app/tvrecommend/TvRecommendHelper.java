package app.tvrecommend;

import android.app.Activity;
import android.app.Fragment;

/**
 * Permission calls of the overlay ("draw over other apps") setting, which starts the app from the
 * background.
 */
public final class TvRecommendHelper {

    /** -1 (PackageManager.PERMISSION_DENIED) while the overlay permission is missing. */
    public static int checkPermission(final Activity activity) {
        return activity.checkSelfPermission("android.permission.SYSTEM_ALERT_WINDOW");
    }

    public static void requestPermissions(final Fragment fragment, final String[] permissions) {
        fragment.requestPermissions(permissions, 0);
    }
}
