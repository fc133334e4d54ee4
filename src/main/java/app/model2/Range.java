/*
 * Holds a minimum and a maximum int; nothing checks their order.
 */
package app.model2;

public final class Range {
   public final int minValue;
   public final int maxValue;

   public Range(int minValue, int maxValue) {
      this.minValue = minValue;
      this.maxValue = maxValue;
   }
}
