/*
 * The library inflates its own settings layout, but this stub builds the view in code with one
 * end-aligned preference panel. It also does not take the preference dialog callback, so
 * preference dialogs are not routed through it.
 */
package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.preference.internal.OutlineOnlyWithChildrenFrameLayout;
import androidx.preference.PreferenceFragment;

/**
 * Stands in for androidx.leanback.preference.LeanbackSettingsFragment (leanback-preference, not
 * served): a panel at the end of the screen that shows one preference fragment at a time; subscreens
 * go on the back stack, and BACK returns to the previous one.
 */
public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback, PreferenceFragment.OnPreferenceStartScreenCallback {

    private static final String PREFERENCE_FRAGMENT_TAG = "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";

    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                FragmentManager fm = getChildFragmentManager();
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && fm.getBackStackEntryCount() > 0) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        fm.popBackStack();
                    }
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        OutlineOnlyWithChildrenFrameLayout panel = new OutlineOnlyWithChildrenFrameLayout(inflater.getContext());
        panel.setId(de.zenrotec.dreamepg.tv.player.R.id.settings_preference_fragment_container);
        panel.setBackgroundColor(getResources().getColor(de.zenrotec.dreamepg.tv.player.R.color.lb_preference_decor_list_background, null));
        panel.setElevation(getResources().getDimension(de.zenrotec.dreamepg.tv.player.R.dimen.lb_preference_decor_elevation));
        root.addView(panel, new FrameLayout.LayoutParams(
                getResources().getDimensionPixelSize(de.zenrotec.dreamepg.tv.player.R.dimen.lb_settings_pane_width),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            onPreferenceStartInitialScreen();
        }
    }

    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        if (fm.findFragmentByTag(PREFERENCE_FRAGMENT_TAG) != null) {
            fm.beginTransaction().addToBackStack(null)
                    .replace(de.zenrotec.dreamepg.tv.player.R.id.settings_preference_fragment_container, fragment, PREFERENCE_FRAGMENT_TAG).commit();
        } else {
            fm.beginTransaction()
                    .add(de.zenrotec.dreamepg.tv.player.R.id.settings_preference_fragment_container, fragment, PREFERENCE_FRAGMENT_TAG).commit();
        }
    }
}
