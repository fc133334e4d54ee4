/*
 * Carries the outcome of a license check: key, path, the trial, registered, valid and expired
 * flags, and an optional code. Every constructor that records an invalid or expired license sets
 * the LC_VALIDATE profile flag to true, and none of them clears it. The three constructors differ
 * in base label and number and in which flags they fix.
 */
package app.task;

import app.ui.ProfilePreferences;

public final class LicenseTask extends BackgroundTask {
    /**
     * Non-final; within this class only the second constructor assigns it.
     */
    public String code;
    public final boolean expired;
    public final String key;
    public final String path;
    public final boolean registered;
    public final boolean trial;
    public final boolean valid;

    /**
     * Here expired is always false and code stays null.
     */
    public LicenseTask(final String s, final int n, final String key, final String path,
            final boolean trial, final boolean registered, final boolean valid) {
        super(s, n);
        this.key = key;
        this.path = path;
        this.trial = trial;
        this.registered = registered;
        this.valid = valid;
        this.expired = false;
        if (!valid) {
            ProfilePreferences.getInstance().putBoolean("LC_VALIDATE", true);
        }
    }

    /**
     * The only constructor that fills code. It uses a fixed label in place of the caller's text.
     */
    public LicenseTask(final String key, final String path, final boolean trial,
            final boolean registered, final boolean valid, final String code) {
        super("OC", 5);
        this.key = key;
        this.path = path;
        this.trial = trial;
        this.registered = registered;
        this.valid = valid;
        this.expired = false;
        this.code = code;
        if (!valid) {
            ProfilePreferences.getInstance().putBoolean("LC_VALIDATE", true);
        }
    }

    /**
     * This form marks the license as expired and not valid, so LC_VALIDATE is set unconditionally.
     */
    public LicenseTask(final String key, final String path, final boolean trial,
            final boolean registered) {
        super("LIC", 3);
        this.key = key;
        this.path = path;
        this.trial = trial;
        this.registered = registered;
        this.valid = false;
        this.expired = true;
        ProfilePreferences.getInstance().putBoolean("LC_VALIDATE", true);
    }

    public final String getCode() {
        return this.code;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getPath() {
        return this.path;
    }

    public final boolean isExpired() {
        return this.expired;
    }

    public final boolean isRegistered() {
        return this.registered;
    }

    public final boolean isTrial() {
        return this.trial;
    }

    public final boolean isValid() {
        return this.valid;
    }
}
