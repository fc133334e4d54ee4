/*
 * Keeps a color preference widget in step with shared preferences. When the changed key equals the
 * widget's own key, it reads the stored int and pushes it into the widget. kind decides which
 * widget class target is cast to, so the two must agree or the cast throws.
 */
package app.preference;

import android.content.SharedPreferences;

import com.thebluealliance.spectrum.SpectrumPreference;
import com.thebluealliance.spectrum.SpectrumPreferenceCompat;

public final class PreferenceSyncListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Comparable target;
    public final int kind;

    public PreferenceSyncListener(final Comparable target, final int n) {
        this.kind = n;
        this.target = target;
    }

    @Override
    public final void onSharedPreferenceChanged(
            final SharedPreferences sharedPreferences,
            final String s) {
        final Comparable target2;
        final int kind = this.kind;
        final Comparable target = this.target;
        // Kind 0 treats the target as a SpectrumPreference, and every other kind treats it as a
        // SpectrumPreferenceCompat.
        switch (kind) {
            default: {
                target2 = target;
                // Changes to other keys, or a null key, are ignored. The widget's current color is
                // the default for getInt, so a removed key leaves the color as it is.
                if (!((SpectrumPreferenceCompat) target2).getKey().equals(s)) {
                    return;
                }
                ((SpectrumPreferenceCompat) target2).setColor(sharedPreferences.getInt(s,
                        ((SpectrumPreferenceCompat) target2).getColor()));
                return;
            }
            case 0: {
                target2 = target;
                if (!((SpectrumPreference) target2).getKey().equals(s)) {
                    return;
                }
                ((SpectrumPreference) target2).setColor(sharedPreferences.getInt(s,
                        ((SpectrumPreference) target2).getColor()));
                return;
            }
        }
    }
}
