/*
 * Accepts a new streaming player only if it is a built-in choice or an installed app. Accepting a
 * player that differs from the stored one restarts the settings activity. A player that is not
 * installed is refused with a dialog that names it, and the name is looked up from two parallel
 * resource arrays of values and labels.
 */
package de.zenrotec.dreamepg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import de.zenrotec.dreamepg.tv.player.R;

import java.text.MessageFormat;
import java.util.Objects;

public final class StreamingPlayerChangeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsActivity.DecoderPreferenceFragment fragment;

    public StreamingPlayerChangeListener(SettingsActivity.DecoderPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object value) {
        // name stays "" if value is not in pref_streaming_value, and the dialog then shows an
        // empty name.
        String name = "";

        SettingsActivity.DecoderPreferenceFragment fragment = this.fragment;
        // The stored player falls back to "EXO" in advanced mode and to "Internal" otherwise, so
        // choosing the fallback when nothing is stored does not restart.
        String oldPlayer = ProfilePreferences.initInstance(fragment.getActivity()).getString3(
            "global_player",
            AppHelper.getInstanceFor(fragment.getActivity()).isAdvancedMode() ? "EXO" : "Internal"
        );
        // The arrays are read in parallel: the label at the index of the matching value is the
        // display name.
        String[] players = fragment.getResources().getStringArray(R.array.pref_streaming_value);
        String[] playerNames = fragment.getResources().getStringArray(R.array.pref_streaming_label);
        int i = 0;
        int len = players.length;

        // counter and i rise together, so counter always equals i, and the loop stops at the first
        // match.
        for (int counter = 0; i < len; i++) {
            if (players[i].equals(value)) {
                name = playerNames[counter];
                break;
            }
            counter++;
        }

        // The five literal ids are accepted without a package check; any other value is cast to
        // String and treated as a package name.
        if (            "Ask".equals(value) || "System".equals(value) ||
            "Internal"
                                .equals(value) ||
            "EXO"
                                .equals(value) ||
                "SOFTWARE"
                                    .equals(value) ||
                AppHelper.getInstanceFor(fragment
                                        .getActivity())
                                        .isPackageInstalled((String) value)) {
            if (!oldPlayer.equals(value)) {
                Objects.toString(value);

                // Starting a fresh instance of the same activity class and then finishing this one
                // reloads the settings with the new player.
                fragment.startActivity(
                    new Intent(fragment
                                                   .getActivity(), fragment
                                           .getActivity()
                                           .getClass()));
                fragment
                    .getActivity()
                    .finish();
            }

            SettingsActivity.refreshSummary(preference);
            return true;
        }

        Context context = fragment.getActivity();
        // getActivity returns null once the fragment is detached; in that case no dialog is shown,
        // but the change is still refused.
        if (context != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                context,
                AppHelper
                    .getInstanceFor(context)
                    .getAlertDialogTheme()
            );
            alertDialog.setTitle(R.string.app_not_installed_title);
            String text = context.getString(R.string.app_not_installed_msg);
            alertDialog.setMessage(MessageFormat.format(text, name));

            alertDialog.setPositiveButton(R.string.close, null);
            final Dialog dialog = alertDialog.create();
            try {
                dialog.show();
            } catch (Exception ignore) {
            }
        }

        // Returning false keeps the previous player stored.
        return false;
    }
}
