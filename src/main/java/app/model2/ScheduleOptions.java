/*
 * Mutable schedule settings: paddings, notify and repeat flags, tags and days.
 */
package app.model2;

public final class ScheduleOptions {
   public int startPadding;
   public int endPadding;
   public boolean notify;
   public boolean repeat;
   public String[] tags;
   public Integer[] days;
}
