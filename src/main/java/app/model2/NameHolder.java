/*
 * Mutable single-field holder for a name string, starting null.
 */
package app.model2;

public final class NameHolder {
   public String name;
}
