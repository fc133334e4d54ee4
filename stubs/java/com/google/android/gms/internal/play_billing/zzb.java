package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for a Google Play Billing library internal (the billing library is not on the class path):
 * logging and reading the store's answer bundle.
 */
public final class zzb {

    public static void zzk(final String tag, final String message) {
        Log.w(tag, message);
    }

    public static void zzl(final String tag, final String message, final Throwable error) {
        Log.w(tag, message, error);
    }

    /** The answer's RESPONSE_CODE; a missing bundle is an error (6), a missing code is OK (0). */
    public static int zzb(final Bundle answer, final String tag) {
        if (answer == null) {
            zzk(tag, "Unexpected null bundle received!");
            return 6;
        }
        return answer.getInt("RESPONSE_CODE", 0);
    }

    /** The answer's DEBUG_MESSAGE, or "". */
    public static String zzg(final Bundle answer, final String tag) {
        if (answer == null) {
            return "";
        }
        String message = answer.getString("DEBUG_MESSAGE");
        return message != null ? message : "";
    }
}
