/*
 * Leanback settings host that subclasses fill with a preference resource and a fragment factory.
 * onPreferenceStartInitialScreen and onPreferenceStartScreen both build a subclass fragment with a
 * bundle holding the resource id and a root key (null for the top screen, the screen's key for
 * nested ones), then push it. Only the initial fragment is remembered in currentFragment, which
 * findPreference delegates to. Static helpers attach one shared summary listener to preferences
 * and fill their summaries from the default shared preferences, trying string, then int, then long
 * reads.
 */
package app.settings;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.leanback.preference.internal.OutlineOnlyWithChildrenFrameLayout;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.CustomListPreference;
import de.zenrotec.dreamepg.tv.player.R;

public abstract class BaseSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {
  /**
   * Set only by onPreferenceStartInitialScreen and left on the top screen when nested screens
   * open; it is null before the first screen starts, so findPreference must not be called earlier.
   */
  public PreferenceFragment currentFragment;

  /**
   * One stateless listener shared by every preference bound through bindPreference.
   */
  public static final DefaultSummaryChangeListener defaultChangeListener = new DefaultSummaryChangeListener();

  @Override
  public final Preference findPreference(CharSequence key) {
    return currentFragment.findPreference(key);
  }

  @Override
  public final void onResume() {
    super.onResume();
  }

  /**
   * Shows the value stored under the preference key as its summary; null preferences are ignored.
   * A string read is tried first, and if the stored type differs the getter throws, so an int read
   * follows, then a long read; if all three fail, only a log line is written.
   */
  public static void refreshSummary(Preference preference) {

    if (preference != null) {
      try {
        String value = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), "");
        setSummaryFromValue(preference, value);
      } catch (Exception e) {
        // value starts as an Integer, so the instanceof String tests below are false and the
        // defaults become 0 and 0L.
        Object value = 0;
        try {
          value = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getInt(preference.getKey(), (value instanceof String) ? Integer.valueOf((String) value) : 0);
          setSummaryFromValue(preference, value);

        } catch (Exception e3) {
          try {
            long valueL = 0;
            valueL = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getLong(preference.getKey(), (value instanceof String) ? Long.valueOf((String) value) : 0L);
            setSummaryFromValue(preference, valueL);
          } catch (Exception e2) {
            AppHelper.log("Wrong settings type LONG: " + preference.getTitle(), false, false, false);
          }
        }
      }
    }
  }

  /**
   * The shared listener is attached only when no listener is set, so custom listeners attached
   * earlier are kept; in both cases the summary is refreshed once from storage.
   */
  public static void bindPreference(Preference preference) {
    if (preference != null && preference.getOnPreferenceChangeListener() == null) {
      preference.setOnPreferenceChangeListener(defaultChangeListener);
      refreshSummary(preference);
    } else if (preference != null) {
      refreshSummary(preference);
      AppHelper.log("Ignoring settings because already set: " + preference.getTitle(), false, false, false);
    }
  }

  /**
   * For CustomListPreference the raw value is mapped to its display entry: with entry values
   * {"0","1"} and entries {"Off","On"}, value 1 gives index 1 and summary "On", while an unknown
   * value gives -1 and clears the summary. Other preferences show value.toString(), so value must
   * not be null.
   */
  public static void setSummaryFromValue(Preference preference, Object value) {
    String stringValue = value.toString();
    if (preference instanceof CustomListPreference) {
      ListPreference listPreference = (CustomListPreference) preference;
      int prefIndex = listPreference.findIndexOfValue(stringValue);
      preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
    } else {
      preference.setSummary(stringValue);
    }
  }

  /**
   * All three must hold: API 24 (N) or later, the system picture-in-picture feature, and a
   * non-legacy app instance.
   */
  public static boolean isPipAvailable(Activity activity) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && !AppHelper.getInstanceFor(activity).isLegacyVersion();
  }

  /**
   * Preference XML id passed to every created fragment under "preferenceResource".
   */
  public abstract int getPreferenceResource();

   /**
    * Reports fragment-start requests as not handled; no fragment is started here.
    */
   public final boolean onPreferenceStartFragment(PreferenceFragment preferenceFragment, Preference pref) { return false; }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View result = super.onCreateView(inflater, container, savedInstanceState);
    if (AppHelper.isFontScaled(getActivity())) {
      try {
        int width = 0;
        OutlineOnlyWithChildrenFrameLayout frameLayout = (OutlineOnlyWithChildrenFrameLayout) result.findViewById(R.id.settings_preference_fragment_container);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        AppHelper.getInstanceFor(getActivity());
        Activity activity = getActivity();
        // Screen width in pixels, stays 0 if it cannot be read
        try {
          WindowManager windowManager = activity.getWindowManager();
          Point point = new Point();
          windowManager.getDefaultDisplay().getSize(point);
          width = point.x;
        } catch (Exception e) {
        }
        params.width = (int) (width / 2.5);
      } catch (Exception e) {
        AppHelper.logException("Error in onCreateView Settings fontScaling", e);
      }
    }
    return result;
  }

  @Override
  public final void onOptionsMenuClosed(Menu menu) {
    super.onOptionsMenuClosed(menu);
  }

  /**
   * Starts the top-level screen; a null root makes the fragment load the whole resource. This is
   * the only place currentFragment is set.
   */
  @Override
  public void onPreferenceStartInitialScreen() {
    int preferenceResource = getPreferenceResource();
    PreferenceFragment fragment =  createPreferenceFragment();
    Bundle args = new Bundle();
    args.putInt("preferenceResource", preferenceResource);
    args.putString("root", null);
    fragment.setArguments(args);
    currentFragment = fragment;
    startPreferenceFragment(fragment);
  }

  /**
   * Opens a nested PreferenceScreen as a new fragment of the same resource rooted at that screen's
   * key; returning true marks it handled, and currentFragment stays on the top screen.
   */
  public final boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
    int preferenceResource = getPreferenceResource();
    String root = pref.getKey();

    PreferenceFragment fragment = createPreferenceFragment();
    Bundle args = new Bundle();
    args.putInt("preferenceResource", preferenceResource);
    args.putString("root", root);
    fragment.setArguments(args);
    startPreferenceFragment(fragment);
    return true;
  }

  /**
   * Called once per opened screen, and its arguments are set right after, so it must return a
   * fresh fragment that has not been added yet.
   */
  public abstract PreferenceFragment createPreferenceFragment();
}
