/*
 * Holds a stream path, a second name, a URL and a size, with priority 6. execute does nothing, and
 * the getters expose the values.
 */
package app.task;

import android.app.Activity;

public final class StreamPathTask extends BackgroundTask {
   public final String name2;
   public String path;
   public final long size;
   public final String url;

   public StreamPathTask(String name, String name2, String path, String url, long size) {
      super(name, 6);
      this.name2 = name2;
      this.path = path;
      // A missing trailing slash is added, so "streams" becomes "streams/". A null path stays
      // null.
      if(path != null && !path.endsWith("/")) {
         this.path = path + "/";
      }

      this.url = url;
      this.size = size;
   }

   @Override
   public final void execute(Activity activity) {
   }

   public final String getPath() {
      return this.path;
   }

   public final String getName2() {
      return this.name2;
   }

   public final long getSize() {
      return this.size;
   }

   public final String getUrl() {
      return this.url;
   }
}
