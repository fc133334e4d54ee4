/*
 * Pairs a label with a Date; the constructor takes the time first, then the label.
 */
package app.model2;

import java.util.Date;

public final class TimedLabel {
   public final String label;
   public final Date time;

   public TimedLabel(Date time, String label) {
      this.label = label;
      this.time = time;
   }
}
