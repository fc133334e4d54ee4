/*
 * Holds the address, MAC and activity for a repeated contact attempt, with an optional file and a
 * contacted flag that starts false.
 */
package app.task;

import android.app.Activity;

import java.io.File;

public final class ContactAgainTask extends BackgroundTask {
    public final String address;
    public final Activity activity;
    public boolean contacted;
    public File file;
    public final String mac;

    /**
     * This form passes the caller's text to the base instead of the fixed label, and leaves file
     * null.
     */
    public ContactAgainTask(String message, String address, String mac, Activity activity) {
        super(message, 3);
        this.address = address;
        this.mac = mac;
        this.activity = activity;
    }

    public ContactAgainTask(String address, String mac, Activity activity, File file) {
        super("Contact again", 3);
        this.address = address;
        this.mac = mac;
        this.file = file;
        this.activity = activity;
        this.contacted = false;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final boolean isContacted() {
        return this.contacted;
    }
}
