/*
 * Hands RecordSettingsFragment and the settings_record XML to BaseSettingsFragment. While its view
 * exists, it listens to AppHelper events, so a granted write permission posted by
 * SettingsRecordActivity refreshes the timeshift location preference. Registration in onCreateView
 * and removal in onDestroyView resolve the helper the same way.
 */
package de.zenrotec.dreamepg.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragment;

import app.epg.AppHelper;
import app.settings.RecordSettingsFragment;
import app.settings.BaseSettingsFragment;

import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class SettingsRecordFragment extends BaseSettingsFragment implements PropertyChangeListener {

    /**
     * Matches the code 0 that SettingsRecordActivity checks. Results for any other code are not
     * forwarded as PERMISSION_WRITE_RESULT.
     */
    public static final int REQUEST_CODE = 0;

    @Override
    public final PreferenceFragment createPreferenceFragment() {
        return new RecordSettingsFragment();
    }

    @Override
    public final int getPreferenceResource() {
        return R.xml.settings_record;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Activity act = getActivity();
        // Falls back to the static TVVideoActivity.mainActivity when getActivity() returns null,
        // so a helper can still be looked up.
        if (act == null)
            act = TVVideoActivity.mainActivity;

        AppHelper.getInstanceFor(act).addUniqueListener(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onDestroyView() {
        Activity act = getActivity();
        // Uses the same fallback as onCreateView, so removal looks up the helper the same way
        // registration did.
        if (act == null)
            act = TVVideoActivity.mainActivity;
        AppHelper.getInstanceFor(act).removeListener(this);
        super.onDestroyView();
    }

    @Override
    public final void onPreferenceStartInitialScreen() {
        super.onPreferenceStartInitialScreen();
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Acts only on a grant. The shown RecordSettingsFragment updates timeshift_location.
        if ("PERMISSION_WRITE_RESULT".equals(event.getPropertyName()) && (Boolean) event.getNewValue()) {
            // currentFragment is null-checked and then cast to RecordSettingsFragment, the type
            // createPreferenceFragment returns for this screen.
            if (currentFragment != null) ((RecordSettingsFragment) currentFragment).updateDirPreference("timeshift_location", true);
        }
    }
}
