package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for the Google Play Billing library's internal immutable list (the billing library is not on the class path). */
public final class zzaf extends ArrayList<Object> {

    public zzaf(final Collection<?> items) {
        super(items);
    }

    /** A copy of the given items. */
    public static zzaf zzj(final Collection<?> items) {
        return new zzaf(items);
    }

    /** The empty list. */
    public static zzaf zzk() {
        return new zzaf(new ArrayList<Object>());
    }
}
