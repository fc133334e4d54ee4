/*
 * Mutable single-field holder for an int index, starting at 0.
 */
package app.model2;

public final class IndexHolder {
   public int index;
}
