package com.google.android.gms.internal.play_billing;

/** Stand-in for the Google Play Billing logger's entry builder (the billing library is not on the class path). */
public final class zziu {
    public zzio identity;
    public zzhy event;
    public zzic info;

    public final void zzk(final zzio identity) {
        this.identity = identity;
    }

    public final void zzi(final zzhy event) {
        this.event = event;
    }

    public final void zzj(final zzic info) {
        this.info = info;
    }

    public final zziv zzc() {
        return new zziv(this.identity, this.event, this.info);
    }
}
