/*
 * Empty abstract base that preference screens extend instead of the platform PreferenceFragment.
 */
package app.ui;

import android.preference.PreferenceFragment;

public abstract class BasePreferenceFragment extends PreferenceFragment
{
}
