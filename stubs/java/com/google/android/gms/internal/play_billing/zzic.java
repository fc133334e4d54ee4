package com.google.android.gms.internal.play_billing;

/** Stand-in for the Google Play Billing logger's info record (the billing library is not on the class path). */
public final class zzic {
}
