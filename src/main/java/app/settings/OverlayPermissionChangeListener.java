/*
 * Guides the user to grant the draw-over-other-apps permission when the autostart switch is turned
 * on. On API 30 and later, a missing permission brings up a dialog whose close action opens the
 * system overlay settings for this package; on API 29 it may request the permission at runtime and
 * shows a workaround hint. Below API 29, when turning the switch off, or with permission already
 * granted, nothing happens. Any exception is swallowed, and the change is always accepted.
 */
package app.settings;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.Preference;

import app.dialog.callbacks.DialogListener;
import app.dialog.callbacks.MessageDialogFragment;
import app.tvrecommend.TvRecommendHelper;
import app.ui.DialogActionListener;
import de.zenrotec.dreamepg.tv.player.R;

public final class OverlayPermissionChangeListener implements Preference.OnPreferenceChangeListener {
    public final MoreSettingsFragment fragment;

    public OverlayPermissionChangeListener(final MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if ((Boolean) newValue) {
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    // The else branch is reached on API 29, or on 30+ with permission already
                    // granted, where its own check fails, so the workaround path runs only on API
                    // 29 without the permission.
                    if (Build.VERSION.SDK_INT >= 30 && !Settings.canDrawOverlays(this.fragment.getActivity())) {
                        MessageDialogFragment.showFiveButtons(this.fragment.getActivity(), R.string.autostart_overlay_title, R.string.autostart_overlay_msg, R.string.ok, (Integer) null, (Integer) null, new DialogListener() {
                            public void onDialogAction(Dialog dialog) {}
                            public void onDialogDismissed() {}
                            public void onDialogShown(Dialog dialog) {}
                            // Only the close callback opens the settings screen; dismissal and
                            // other actions do nothing.
                            public void onDialogClosed(Dialog dialog) {
                                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                                // The package: URI points the settings screen at this app's own
                                // entry.
                                intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
                                fragment.startActivity(intent);
                            }
                        });
                    } else if (!Settings.canDrawOverlays(this.fragment.getActivity())) {
                        // A result of -1 triggers a runtime request for SYSTEM_ALERT_WINDOW; the
                        // workaround hint is shown either way.
                        if (TvRecommendHelper.checkPermission(this.fragment.getActivity()) == -1) {
                            TvRecommendHelper.requestPermissions(this.fragment, new String[]{"android.permission.SYSTEM_ALERT_WINDOW"});
                        }

                        MessageDialogFragment.showFiveButtons(this.fragment.getActivity(), R.string.autostart_workaround_title, R.string.autostart_workaround_msg, R.string.ok, (Integer) null, (Integer) null, (DialogActionListener) null);
                    }
                }
            } catch (Exception e) {
            }
        }

        return true;
    }
}
