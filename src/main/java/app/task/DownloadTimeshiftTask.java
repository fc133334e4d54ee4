/*
 * Holds the target of a timeshift download: a directory, a file name and two classes. execute does
 * nothing, and size and uri are fixed at 0 and null.
 */
package app.task;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

public final class DownloadTimeshiftTask extends BackgroundTask {
   public final Class activityClass;
   public String directory;
   public final String fileName;
   public final long size;
   public final Class receiverClass;
   public final Uri uri;

   public DownloadTimeshiftTask(String directory, String fileName, Class activityClass, Class receiverClass) {
      super("Download timeshift.ts", 3);
      this.activityClass = activityClass;
      this.receiverClass = receiverClass;
      // The literal "Downloads" is replaced by the absolute path of the public Downloads
      // directory, before the slash check below.
      if("Downloads".equals(directory)) {
         directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
      }

      this.directory = directory;
      // A trailing slash is added when missing, so "/sdcard/Movies" becomes "/sdcard/Movies/". A
      // null directory stays null.
      if(directory != null && !directory.endsWith("/")) {
         this.directory = directory + "/";
      }

      this.fileName = fileName;
      this.size = 0L;
      this.uri = null;
   }

   @Override
   public final void execute(Activity activity) {
   }

   public final Uri getUri() {
      return this.uri;
   }

   public final String getDirectory() {
      return this.directory;
   }

   public final Class getActivityClass() {
      return this.activityClass;
   }

   public final long getSize() {
      return this.size;
   }

   public final Class getReceiverClass() {
      return this.receiverClass;
   }

   public final String getFileName() {
      return this.fileName;
   }
}
