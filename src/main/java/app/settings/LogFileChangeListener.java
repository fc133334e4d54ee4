/*
 * Handles the log-to-file switch. Turning it on shows a dialog with enable and disable buttons and
 * leaves the answer to DialogActionListener. Turning it off stops debug logging and deletes the
 * log files in the log directory. It always returns true, so the switch keeps the new value even
 * before the dialog is answered.
 */
package app.settings;

import androidx.preference.Preference;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.ui.DialogActionListener;
import de.zenrotec.dreamepg.tv.player.R;

import java.io.File;

public final class LogFileChangeListener implements Preference.OnPreferenceChangeListener {
    public final MoreSettingsFragment fragment;

    public LogFileChangeListener(MoreSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        boolean val = (Boolean) obj;
        if (val) {
            MessageDialogFragment.showFiveButtons(fragment.getActivity(), R.string.logtofile_title, R.string.logtofile_desc, R.string.menu_enable, null, R.string.menu_disable, new DialogActionListener(this, 7));
        } else if (!val) {
            AppHelper.debugLogging = false;
            AppHelper.getInstanceFor(fragment.getActivity());
            try {
                String sdcardPath = AppHelper.getLogFilePath();
                // Removes the file name from the full log path to get its directory, for example
                // "/x/logs/app.log" minus "app.log" gives "/x/logs/".
                sdcardPath = sdcardPath.replace(AppHelper.getLogFileName(), "");
                File dirlf = new File(sdcardPath);
                File[] files = dirlf.listFiles();
                // listFiles returns null when the directory is missing or unreadable, and then
                // nothing is deleted.
                if (files != null) {
                    for (File file : files) {
                        // Deletes each plain file whose name starts with the log file name,
                        // ignoring case, so copies such as "app.log.1" go too; subdirectories are
                        // skipped.
                        if (!file.isDirectory() && file.getName().toLowerCase().startsWith(AppHelper.getLogFileName().toLowerCase())) {
                            file.getName();
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        return true;
    }
}
