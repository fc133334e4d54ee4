package app.tvrecommend;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Permission calls of the overlay ("draw over other apps") setting, which starts the app from the
 * background.
 */
public final class TvRecommendHelper {

    /** -1 (PackageManager.PERMISSION_DENIED) while the overlay permission is missing. */
    public static int checkPermission(final Activity activity) {
        return Settings.canDrawOverlays(activity)
                ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
    }

    public static void requestPermissions(final Fragment fragment, final String[] permissions) {
        fragment.requestPermissions(permissions, 0);
    }
}
