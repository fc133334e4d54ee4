package app.ui;

/**
 * Title of the receiver profile found by the last connection check (the offline title when none
 * answered); a change of it makes the data reload.
 */
public final class ProfileStatus {
    public static String title = "";
}
