package app.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.epg.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Files the app writes to the public Downloads folder.
 */
public final class PreferencesBackup {
    /** A new file of this name in Downloads, or null when it cannot be made. */
    public static OutputStream openDownloadsOutput(Activity activity, String name) {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                return uri != null ? activity.getContentResolver().openOutputStream(uri) : null;
            }
            return new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name));
        } catch (Exception e) {
            AppHelper.logException("Downloads file " + name, e);
            return null;
        }
    }
}
