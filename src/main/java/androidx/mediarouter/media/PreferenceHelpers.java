package androidx.mediarouter.media;

import android.app.DialogFragment;
import android.app.Fragment;
import android.widget.CheckBox;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.ui.ProfilePreferences;

/**
 * The app's own preference and logging helpers (a code shrinker put them under this library package
 * name; no mediarouter class is meant).
 */
public final class PreferenceHelpers {

    /** Copy of a per-profile string set (empty when unset), so callers may change it. */
    @SuppressWarnings("unchecked")
    public static Set<String> copyStringSet(final ProfilePreferences prefs, final String key) {
        return new HashSet<String>(prefs.getStringSet2(key, new HashSet()));
    }

    /** Stores a per-profile boolean and returns the same preferences for the next call. */
    public static ProfilePreferences putBoolean(final ProfilePreferences prefs, final String key, final boolean value, final Object owner) {
        prefs.putBoolean(key, value);
        return prefs;
    }

    /** Checks the box from the per-profile boolean under key. */
    public static void checkFromPreference(final DialogFragment dialog, final String key, final boolean defaultValue, final CheckBox box) {
        box.setChecked(ProfilePreferences.initInstance(dialog.getActivity()).getBoolean2(key, defaultValue));
    }

    public static void appendAndLog(final StringBuilder sb, final String text, final boolean force, final boolean isError, final boolean isTrace) {
        sb.append(text);
        AppHelper.log(sb.toString(), force, isError, isTrace);
    }

    /** Per-profile boolean read for a fragment. */
    public static boolean getBoolean(final Fragment fragment, final String key, final boolean defaultValue) {
        return ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2(key, defaultValue);
    }

    /** True when the receiver connection's last result names the given error. */
    public static boolean lastResultContains(final String error) {
        return Enigma2Connection.getInstance().getLastResult().toUpperCase(Locale.ROOT).contains(error.toUpperCase(Locale.ROOT));
    }
}
