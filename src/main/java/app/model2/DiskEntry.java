/*
 * Describes one disk by label, path and a size string carrying a unit suffix.
 */
package app.model2;

public final class DiskEntry {
   public String label;
   public String path;
   public String size;

   public final String getLabel() {
      return this.label;
   }

   public final String getSize() {
      return this.size;
   }

   /**
    * Parses the size into whole gigabytes: "250 GB" gives 250 and "1.5 TB" gives 1500; an "MB"
    * value or unparsable text gives 0, and a null size gives -1.
    */
   public final int getSizeInMb() {
      int result = -1;
      if (this.size == null) {
         return result;
      } else {
         result = 0;
         String withoutUnits = this.size.replace(" GB", "").replace(" TB", "");
         String number = withoutUnits.replace(" MB", "");

         try {
            float value = Float.parseFloat(number);
            if (this.size.contains(" GB")) {
               result = (int)value;
            } else if (this.size.contains(" TB")) {
               result = (int)(value * 1000.0F);
            }
         } catch (Exception e) {
         }

         return result;
      }
   }

   public final String getPath() {
      return this.path;
   }
}
