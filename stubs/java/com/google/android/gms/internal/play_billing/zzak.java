package com.google.android.gms.internal.play_billing;

import java.util.Iterator;

/** Stand-in for a Google Play Billing library internal (the billing library is not on the class path): collection helpers. */
public final class zzak {

    /** The first item, or defaultValue when there is none. */
    public static Object zza(final Iterable<?> items, final Object defaultValue) {
        Iterator<?> iterator = items.iterator();
        return iterator.hasNext() ? iterator.next() : defaultValue;
    }
}
