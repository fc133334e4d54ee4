/*
 * Mutable single-field holder for a label string, starting null.
 */
package app.model2;

public final class LabelHolder {
   public String label;
}
