package de.zenrotec.dreamepg;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * List preference of SettingsActivity's screens whose entries the fragments fill in code (audio
 * delays, autoplay channel).
 */
public class CustomListPreferenceCompat extends ListPreference {

    public CustomListPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
