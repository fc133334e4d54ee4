package de.zenrotec.dreamepg;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * List preference of the leanback settings screens whose entries the fragments fill in code (delays,
 * display modes, time zones, storage locations); BaseSettingsFragment shows the chosen entry's label
 * as its summary.
 */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The screens' seeding and reset code stores these values with putInt; read them as text. */
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        Object value = getSharedPreferences() == null ? null : getSharedPreferences().getAll().get(getKey());
        return value != null && !(value instanceof String) ? value.toString() : super.getPersistedString(defaultReturnValue);
    }
}
