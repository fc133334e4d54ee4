package backup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Writes the app's settings to a backup file and reads them back from one.
 */
public final class BackupManager {
    public final Uri file;

    public BackupManager(Uri file) {
        this.file = file;
    }

    public boolean exportData(Activity activity) {
        try (OutputStream out = activity.getContentResolver().openOutputStream(this.file);
             ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(new HashMap<String, Object>(ProfilePreferences.initInstance(activity).getPrefs().getAll()));
            return true;
        } catch (Exception e) {
            AppHelper.logException("Backup export", e);
            return false;
        }
    }

    public boolean importData(Activity activity) {
        try (InputStream in = activity.getContentResolver().openInputStream(this.file);
             ObjectInputStream objects = new ObjectInputStream(in)) {
            Map<String, Object> values = (Map<String, Object>) objects.readObject();
            SharedPreferences.Editor editor = ProfilePreferences.initInstance(activity).getPrefs().edit();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Object value = entry.getValue();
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
            return editor.commit();
        } catch (Exception e) {
            AppHelper.logException("Backup import", e);
            return false;
        }
    }
}
