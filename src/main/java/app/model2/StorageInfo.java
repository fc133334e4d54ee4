/*
 * Holds one stored item with title, texts, a URL, a size in megabytes and a rank, and formats that
 * size for display. The labelled constructor stamps the creation time; the empty one leaves it
 * null.
 */
package app.model2;

import java.text.DecimalFormat;
import java.util.Date;

public final class StorageInfo {
   public String title;
   public String subtitle;
   public String summary;
   public String note;
   public String url;
   public String label;
   public String name;
   public Integer sizeMb;
   public Integer freeMb;
   public Integer serviceId;
   public Integer channelId;
   public Integer eventId;
   public Date created;
   public Integer rank = 0;

   public StorageInfo() {
   }

   public StorageInfo(String label, String title, String subtitle, String summary, String note, String url) {
      this.title = title;
      this.subtitle = subtitle;
      this.summary = summary;
      this.note = note;
      this.url = url;
      this.label = label;
      this.created = new Date();
   }

   /**
    * Readies a new download for the queue: status 0 and no progress yet.
    */
   public final void prepare() {
      this.rank = 0;
      this.freeMb = 0;
   }

   public final String getSummary() {
      return this.summary;
   }

   /**
    * Maps a size of 0 to null; null stays null and any other value passes through.
    */
   public final Integer getSizeOrNull() {
      Integer result = this.sizeMb;
      Integer size = this.sizeMb;
      boolean empty = false;
      if (size != null && this.sizeMb == 0) {
         empty = true;
      }

      if (empty) {
         result = null;
      }

      return result;
   }

   /**
    * Below 1000 prints whole megabytes, otherwise gigabytes with two decimals and a
    * locale-dependent separator, dividing by 1024: 1500 gives "1.46 GB" and 1000 gives "0.98 GB".
    * sizeMb must not be null.
    */
   public final String getSizeText() {
      String text;
      if (this.sizeMb < 1000) {
         StringBuilder builder = new StringBuilder();
         text = builder.append(this.sizeMb).append(" MB").toString();
      } else {
         StringBuilder builder = new StringBuilder();
         text = builder.append((new DecimalFormat("0.00")).format((double)this.sizeMb.intValue() / 1024.0D)).append(" GB").toString();
      }

      return text;
   }

   /**
    * Replaces a null rank with 0 in place, so this getter never returns null.
    */
   public final Integer getRank() {
      if (this.rank == null) {
         this.rank = 0;
      }

      return this.rank;
   }

   public final String getName() {
      return this.name;
   }

   public final String getTitle() {
      return this.title;
   }
}
