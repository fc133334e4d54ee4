/*
 * Holds three version strings with plain getters and a toString that quotes each value.
 */
package app.enigma2.parse;

import android.support.v4.media.e_2;

public final class VersionState {
    public String current;
    public String notification;
    public String required;

    public final String getCurrent() {
        return this.current;
    }

    public final String getNotification() {
        return this.notification;
    }

    public final String getRequired() {
        return this.required;
    }

    @Override
    public final String toString() {
        // Null fields print as the word null inside the quotes, e.g. current='null'.
        StringBuilder sb = new StringBuilder("VersionState{current='");
        sb.append(this.current);
        sb.append("', required='");
        sb.append(this.required);
        sb.append("', notification='");
        return sb.append(this.notification).append("'}").toString();
    }
}
