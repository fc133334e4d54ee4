/*
 * Serializes one HashMap with ObjectOutputStream. Key "preferences" holds the profile's
 * SharedPreferences, and each table named by getTables holds a list of row maps keyed by column
 * name. The constructor picks the target: a file name in Downloads, used by
 * exportPreferencesToFileSilently and importBackup, or a picked Uri, used by exportData and
 * importData. Writing and restoring both go through getTables, so they follow the flags as set at
 * the time of the call. Restoring overwrites the stored keys but leaves other preference keys in
 * place, and it replaces each selected table wholesale.
 */
package app.backup;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The settings backup: a named file in the public Downloads folder, or a file the user picked.
 */
public final class PreferencesBackup {
    /** The classes a backup file is made of. */
    private static final Set<String> BACKUP_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap", "java.util.ArrayList", "java.util.HashSet", "java.lang.String",
            "java.lang.Number", "java.lang.Long", "java.lang.Integer", "java.lang.Double",
            "java.lang.Float", "java.lang.Boolean", "[B"));

    /** The backup file in Downloads: the settings (exportAll) and the rows of the tables the flags select. */
    public final String fileName;
    /** Or a file the user picked (the import/export dialog): the settings only. */
    public final Uri file;
    /**
     * All flags start false. The file-name constructor leaves them so, and the caller sets them.
     * Import reads the same flags to decide what to restore, whatever the file holds.
     */
    public boolean exportAll, exportIptv, exportDefaultServices, exportDownloads, exportLocations, exportMovies;

    public PreferencesBackup(final String fileName) {
        this.fileName = fileName;
        this.file = null;
    }

    public PreferencesBackup(final Uri file) {
        this.fileName = null;
        this.file = file;
        // Only the settings flag is set, so getTables returns an empty list and a picked file
        // carries only "preferences".
        this.exportAll = true;
    }

    /** Writes the backup to the picked file; false when that fails. */
    public final boolean exportData(final Activity activity) {
        // try-with-resources closes the stream after writeBackup has flushed it; any exception is
        // logged and turned into false.
        try (OutputStream out = activity.getContentResolver().openOutputStream(this.file)) {
            writeBackup(activity, out);
            return true;
        } catch (Exception e) {
            AppHelper.logException("Backup export", e);
            return false;
        }
    }

    /** Restores the backup from the picked file; false when that fails. */
    public final boolean importData(final Activity activity) {
        try (InputStream in = activity.getContentResolver().openInputStream(this.file)) {
            readBackup(activity, in);
            return true;
        } catch (Exception e) {
            AppHelper.logException("Backup import", e);
            return false;
        }
    }

    public final ArrayList<String> getTables() {
        final ArrayList<String> tables = new ArrayList<String>();
        // The order is fixed. Example: with exportDownloads and exportMovies set, the list is
        // ["downloads", "movies"].
        if (this.exportDefaultServices) {
            tables.add("default_services");
        }
        if (this.exportDownloads) {
            tables.add("downloads");
        }
        if (this.exportLocations) {
            tables.add("locations");
        }
        if (this.exportMovies) {
            tables.add("movies");
        }
        return tables;
    }

    /** Writes the backup over the file in Downloads without asking; false when that fails. */
    public final boolean exportPreferencesToFileSilently(final Activity activity) {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The result of mkdirs is ignored: if the folder is missing, the FileOutputStream
        // constructor throws and the method returns false. An existing file of that name is
        // truncated.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, this.fileName))) {
            writeBackup(activity, out);
            return true;
        } catch (Exception e) {
            AppHelper.logException("Backup export", e);
            return false;
        }
    }

    private void writeBackup(final Activity activity, final OutputStream stream) throws Exception {
        final HashMap<String, Object> backup = new HashMap<String, Object>();
        if (this.exportAll) {
            backup.put("preferences", new HashMap<String, Object>(ProfilePreferences.initInstance(activity).getPrefs().getAll()));
        }
        final SQLiteDatabase db = AppHelper.getInstanceFor(activity).getDatabase().getReadableDatabase();
        for (final String table : getTables()) {
            final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
            final Cursor cursor = db.query(table, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                final HashMap<String, Object> row = new HashMap<String, Object>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    final int type = cursor.getType(i);
                    // Integer columns become Long and float columns Double; blobs stay byte arrays
                    // and text stays String. A NULL column falls through to getString, which gives
                    // null, so the row keeps the key with a null value. Example: an integer id 7
                    // is stored as Long 7.
                    row.put(cursor.getColumnName(i), type == Cursor.FIELD_TYPE_INTEGER ? Long.valueOf(cursor.getLong(i))
                            : type == Cursor.FIELD_TYPE_FLOAT ? Double.valueOf(cursor.getDouble(i))
                            : type == Cursor.FIELD_TYPE_BLOB ? cursor.getBlob(i) : cursor.getString(i));
                }
                rows.add(row);
            }
            cursor.close();
            backup.put(table, rows);
        }
        // The flush pushes the buffered serialization into the caller's stream, which the caller
        // then closes.
        final ObjectOutputStream out = new ObjectOutputStream(stream);
        out.writeObject(backup);
        out.flush();
    }

    /** Restores the settings and the selected tables from the file in Downloads; false when it is missing or unreadable. */
    public final boolean importBackup(final Activity activity) {
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), this.fileName);
        // A missing file gives false without a log entry; read failures are logged.
        if (!file.exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(file)) {
            readBackup(activity, in);
            return true;
        } catch (Exception e) {
            AppHelper.logException("Backup import", e);
            return false;
        }
    }

    private void readBackup(final Activity activity, final InputStream stream) throws Exception {
        final ObjectInputStream in = new ObjectInputStream(stream) {
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only names in BACKUP_CLASSES may be resolved. Any other class in the stream
                // stops the read with InvalidClassException, which the callers log and report as
                // false. java.lang.Number is listed because reading a Long or Integer also
                // resolves its superclass; "[B" is Java's name for the byte[] of blob columns.
                if (!BACKUP_CLASSES.contains(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in backup");
                }
                return super.resolveClass(desc);
            }
        };
        final Map<String, Object> backup = (Map<String, Object>) in.readObject();
        final Map<String, Object> preferences = (Map<String, Object>) backup.get("preferences");
        // Settings are restored only when exportAll is set, even if the file holds them.
        if (this.exportAll && preferences != null) {
            final SharedPreferences.Editor editor = ProfilePreferences.initInstance(activity).getPrefs().edit();
            for (final Map.Entry<String, Object> entry : preferences.entrySet()) {
                final Object value = entry.getValue();
                // Each type goes back through its matching editor call. Any other non-null value
                // is written with putString of its text, and null values are skipped.
                if (value instanceof Boolean) {
                    editor.putBoolean(entry.getKey(), (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(entry.getKey(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(entry.getKey(), (Long) value);
                } else if (value instanceof Float) {
                    editor.putFloat(entry.getKey(), (Float) value);
                } else if (value instanceof Set) {
                    editor.putStringSet(entry.getKey(), (Set<String>) value);
                } else if (value != null) {
                    editor.putString(entry.getKey(), value.toString());
                }
            }
            // commit writes at once, before the table transaction, so a later table failure leaves
            // the restored settings in place.
            editor.commit();
        }
        final SQLiteDatabase db = AppHelper.getInstanceFor(activity).getDatabase().getWritableDatabase();
        // All tables are restored in one transaction. If any step throws, endTransaction runs
        // without setTransactionSuccessful and rolls back every delete and insert.
        db.beginTransaction();
        try {
            for (final String table : getTables()) {
                final ArrayList<HashMap<String, Object>> rows = (ArrayList<HashMap<String, Object>>) backup.get(table);
                if (rows == null) {
                    continue;
                }
                // Existing rows are deleted first, so the table ends up holding only the backed-up
                // rows.
                db.delete(table, null, null);
                for (final HashMap<String, Object> row : rows) {
                    final ContentValues values = new ContentValues();
                    for (final Map.Entry<String, Object> column : row.entrySet()) {
                        final Object value = column.getValue();
                        if (value instanceof Long) {
                            values.put(column.getKey(), (Long) value);
                        } else if (value instanceof Double) {
                            values.put(column.getKey(), (Double) value);
                        } else if (value instanceof byte[]) {
                            values.put(column.getKey(), (byte[]) value);
                        } else {
                            // Null values end up here and are stored as SQL NULL, as writeBackup
                            // read them.
                            values.put(column.getKey(), (String) value);
                        }
                    }
                    // insertOrThrow throws on a constraint failure instead of returning -1, which
                    // aborts the whole transaction.
                    db.insertOrThrow(table, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** A new file of this name in Downloads, or null when it cannot be made. */
    public static OutputStream openDownloadsOutput(Activity activity, String name) {
        try {
            // From API 29 the file is created as a MediaStore entry in the Downloads collection;
            // older versions write straight into the public Downloads folder.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                Uri uri = activity.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // insert gives null when no entry can be made, and the method then returns null.
                // The caller must close the returned stream.
                return uri != null ? activity.getContentResolver().openOutputStream(uri) : null;
            }
            return new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name));
        } catch (Exception e) {
            AppHelper.logException("Downloads file " + name, e);
            return null;
        }
    }
}
