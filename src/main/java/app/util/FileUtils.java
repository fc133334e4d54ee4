package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the backup and debug exports.
 */
public class FileUtils {
    /**
     * Copies the whole file to out; out is left open.
     */
    public static void copyFile(File file, OutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }

    /**
     * The file of that name in the public directory of that type (e.g. Downloads), or null when
     * there is none.
     */
    public static File findFile(Context context, String type, String name) {
        File file = new File(Environment.getExternalStoragePublicDirectory(type), name);
        return file.exists() ? file : null;
    }
}
