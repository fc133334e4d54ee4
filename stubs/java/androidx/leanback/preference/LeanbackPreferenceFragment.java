/*
 * Builds its view in code: a vertical LinearLayout with a title TextView above the preference
 * list, where the library inflates its own leanback layout.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceFragment;

/**
 * Stands in for androidx.leanback.preference.LeanbackPreferenceFragment (leanback-preference, not
 * served): a preference list under the screen's title, shown in the panel of a
 * LeanbackSettingsFragment, which also handles its subscreen starts.
 */
public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout frame = new LinearLayout(inflater.getContext());
        frame.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(inflater.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, inflater.getContext().getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding / 2);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (getPreferenceScreen() != null) {
            title.setText(getPreferenceScreen().getTitle());
        }
        frame.addView(title);
        frame.addView(super.onCreateView(inflater, frame, savedInstanceState),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return frame;
    }

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
