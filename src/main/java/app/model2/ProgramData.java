/*
 * Carries one programme's details, all fixed at construction except categories. Categories become
 * a fixed-size list view backed by the given array, so later writes to that array show through; a
 * null array leaves categories null. hidden is boxed from a primitive, so it is never null after
 * construction.
 */
package app.model2;

import java.util.Arrays;
import java.util.List;

public final class ProgramData {
   public final String title;
   public final String description;
   public final Integer durationMinutes;
   public final Integer eventId;
   public final String channelName;
   public List categories;
   public final Boolean hidden;
   public final boolean newEvent;
   public final boolean hd;

   public ProgramData(Integer eventId, String title, String description, Integer durationMinutes, String channelName, String[] categories, boolean hidden, boolean newEvent, boolean hd) {
      this.eventId = eventId;
      this.title = title;
      this.description = description;
      this.durationMinutes = durationMinutes;
      this.channelName = channelName;
      if (categories != null) {
         this.categories = Arrays.asList(categories);
      }

      this.hidden = hidden;
      this.newEvent = newEvent;
      this.hd = hd;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getDescription() {
      return this.description;
   }

   public final boolean isHd() {
      return this.hd;
   }

   public final boolean isNewEvent() {
      return this.newEvent;
   }
}
