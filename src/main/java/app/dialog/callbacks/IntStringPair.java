/*
 * Immutable pairing of an integer code with a text label.
 */
package app.dialog.callbacks;

public final class IntStringPair {
    public final int code;
    public final String label;

    public IntStringPair(int i, String str) {
        this.code = i;
        this.label = str;
    }
}
