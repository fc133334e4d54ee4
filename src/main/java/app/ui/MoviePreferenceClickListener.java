/*
 * Click handler for the movie settings screen whose mode, fixed at construction, picks the action:
 * mode 0 opens the tag editor dialog, mode 1 shows an information alert about movie updates, and
 * every other mode opens the recording path dialog. Each dialog gets the fragment's current
 * activity and is shown through the fragment's FragmentManager under its own tag.
 */
package app.ui;

import android.app.FragmentManager;
import android.preference.Preference;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.RecordingPathDialog;
import app.dialogs.TagEditorDialog;
import app.epg.AppHelper;

import de.zenrotec.dreamepg.SettingsActivity;
import de.zenrotec.dreamepg.tv.player.R;

public final class MoviePreferenceClickListener
    implements Preference.OnPreferenceClickListener
{

    public final int mode;
    public final SettingsActivity.MoviePreferenceFragment fragment;

    public MoviePreferenceClickListener(SettingsActivity.MoviePreferenceFragment moviepreferencefragment, int i)
    {
        mode = i;
        fragment = moviepreferencefragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference)
    {
        switch (mode)
        {
        case 0: // '\0'
        {
            int index = SettingsActivity.MoviePreferenceFragment.DEFAULT_INDEX;
            TagEditorDialog tagEditorDialog = new TagEditorDialog();
            // The activity is handed to the dialog through a field, which is set before the dialog
            // is shown.
            tagEditorDialog.activity = fragment.getActivity();
            tagEditorDialog.show(fragment.getFragmentManager(), "fragment_tag_editor");
            break;
        }

        case 1: // '\001'
        {
            int index = SettingsActivity.MoviePreferenceFragment.DEFAULT_INDEX;
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), AppHelper.getInstanceFor(fragment.getActivity()).getAlertDialogTheme2());
            builder.setTitle(R.string.movie_update_title);
            builder.setMessage(R.string.movie_update_hint);
            // A null listener leaves the OK button with only its default action of closing the
            // alert.
            builder.setPositiveButton(R.string.ok, null);
            builder.show();
            break;
        }

        default:
        {
            int index = SettingsActivity.MoviePreferenceFragment.DEFAULT_INDEX;
            FragmentManager fragmentManager = fragment.getFragmentManager();
            RecordingPathDialog recordingPathDialog = new RecordingPathDialog();
            recordingPathDialog.activity = fragment.getActivity();
            recordingPathDialog.show(fragmentManager, "fragment_recordingpath_dialog");
            break;
        }
        }
        // Returning false reports the click as not consumed, so the preference's default click
        // handling still runs after the dialog is opened.
        return false;
    }
}
