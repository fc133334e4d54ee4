package android.support.v4.media;

import app.epg.AppHelper;
import app.ui.MenuCursors;

/**
 * The app's own helpers that a code shrinker put under this library package name: the premium check
 * and exception logging.
 */
public final class e_2 {

    /** Premium check: the unlock that MenuCursors and PurchaseManager keep. */
    public static boolean A() {
        return MenuCursors.isPurchaseUnlocked();
    }

    /** Logs the message in sb followed by the exception. */
    public static void w(final Exception e, final StringBuilder sb, final boolean force, final boolean isError, final boolean isTrace) {
        sb.append(e);
        AppHelper.log(sb.toString(), force, isError, isTrace);
    }
}
