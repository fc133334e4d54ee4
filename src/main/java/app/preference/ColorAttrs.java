/*
 * Holds two fixed four-entry int arrays that share their last three values and differ only in the
 * first.
 */
package app.preference;

public abstract class ColorAttrs {
    public static final int[] PRIMARY_ATTRS;
    public static final int[] SECONDARY_ATTRS;

    static {
        SECONDARY_ATTRS = new int[] {2130970322, 2130970323, 2130970324, 2130970325};
        PRIMARY_ATTRS = new int[] {2130970321, 2130970323, 2130970324, 2130970325};
    }
}
