package com.google.android.gms.internal.play_billing;

/** Stand-in for the Google Play Billing logger's client identity (the billing library is not on the class path). */
public final class zzio {
}
