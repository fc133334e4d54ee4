/*
 * Click handler that starts the launch intent of the package hard-coded below from the fragment.
 * The click is reported as handled whether or not the launch works.
 */
package app.settings;

import android.content.Intent;

import androidx.preference.Preference;

public class OpenStoreClickListener implements Preference.OnPreferenceClickListener {
    private final LiveChannelsFragment fragment;

    public OpenStoreClickListener(LiveChannelsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // When the package has no launch intent, the returned null makes setPackage throw. The
        // empty catch absorbs that and any start failure.
        try {
            Intent launchIntent = fragment.getActivity().getPackageManager().getLaunchIntentForPackage("com.android.vending");
            launchIntent.setPackage("com.android.vending");
            fragment.startActivity(launchIntent);
        } catch (Exception ex) {
        }
        return true;
    }
}
