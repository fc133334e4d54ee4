/*
 * Describes a media location with a title, a base URL, a path, a StorageInfo server and a secure
 * flag, at priority 6. execute does nothing. size is always 0.
 */
package app.task;

import android.app.Activity;

import app.model2.StorageInfo;

public final class MediaUrlTask extends BackgroundTask {
   public String baseUrl;
   public final String path;
   public final long size;
   public final StorageInfo server;
   public final boolean secure;
   public final String title;

   public MediaUrlTask(String name, String title, String baseUrl, String path, StorageInfo server, boolean secure) {
      super(name, 6);
      this.title = title;
      this.baseUrl = baseUrl;
      if(baseUrl != null && !baseUrl.endsWith("/")) {
         this.baseUrl = baseUrl + "/";
      }

      // The path is stored unchanged. Only baseUrl gets the slash added.
      this.path = path;
      this.size = 0L;
      this.server = server;
      this.secure = secure;
   }

   @Override
   public final void execute(Activity activity) {
   }

   public final String getBaseUrl() {
      return this.baseUrl;
   }

   public final StorageInfo getServer() {
      return this.server;
   }

   public final String getTitle() {
      return this.title;
   }

   public final long getSize() {
      return this.size;
   }

   public final String getPath() {
      return this.path;
   }

   public final boolean isSecure() {
      return this.secure;
   }
}
