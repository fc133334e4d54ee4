/*
 * Success flag and message, filled by TypedElementHandler for types 2 and 7.
 */
package app.enigma2.parse;

public final class ResultState {
    public boolean ok;
    public String text;
}
