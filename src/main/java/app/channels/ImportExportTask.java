/*
 * Runs one of two background jobs, chosen by the constructor. One builds the folder tree for a
 * BouquetTreeLoader. The other exports or imports preferences through a PreferencesBackup for an
 * ImportExportDialog. doInBackground keeps its result in fields and returns null, and
 * onPostExecute reads those fields back on the main thread. A tree result is split into the
 * loader's lists and announced. A backup result closes the progress dialog and shows a success or
 * failure alert. A successful import during setup also marks setup complete and finishes it.
 */
package app.channels;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import app.backup.PreferencesBackup;
import de.zenrotec.dreamepg.tv.player.R;
import dialogs.ImportExportDialog;
import dialogs.TransferDialogListener;

import java.util.List;

// mode 0 loads the location tree, mode 1 runs an export or an import
public final class ImportExportTask extends AsyncTask<Object, Void, Object> {
	/**
	 * The fields are reused by mode. In mode 0, source is the tree loader, argument the context
	 * and payload the tree result. In mode 1, source is the PreferencesBackup, argument and payload
	 * are dialogs, and writeBackup becomes the success flag.
	 */
	public final Object source;
	public final Object argument;
	public boolean writeBackup;
	public int mode;
	public Object payload;

	/**
	 * variant is not stored; this delegates to the three-argument form, so both build a mode 0
	 * task.
	 */
	public ImportExportTask(BouquetTreeLoader bouquetTreeLoader, Context ctx, boolean writeBackup, int variant) {
		this(bouquetTreeLoader, ctx, writeBackup);
	}

	public ImportExportTask(BouquetTreeLoader bouquetTreeLoader, Context ctx, boolean writeBackup) {
		super();
		this.mode = 0;
		this.source = bouquetTreeLoader;
		this.argument = ctx;
		this.writeBackup = writeBackup;
	}

	public ImportExportTask(ImportExportDialog owner, ImportExportDialog dialog, PreferencesBackup backup) {
		super();
		this.mode = 1;
		this.argument = owner;
		// Cleared here; doInBackground replaces it with the boolean returned by exportData or
		// importData.
		this.writeBackup = false;
		this.payload = dialog;
		this.source = backup;
	}

	@Override
	public void onPreExecute() {
		// Mode 0 skips the base call. AsyncTask's own onPreExecute is empty, so both branches
		// behave the same.
		switch (mode) {
		case 0:
			break;
		default:
			super.onPreExecute();
			break;
		}
	}

	@Override
	public Object doInBackground(Object... params) {
		switch (mode) {
		case 0:
			// Runs on a worker thread. The tree is kept in payload because this method returns
			// null, and onPostExecute later reads it as an array of two lists.
			payload = AppHelper.getInstanceFor((Context) argument).buildFolderTree(writeBackup);
			return null;
		default: {
			final ImportExportDialog dialog = (ImportExportDialog) argument;
			final PreferencesBackup backup = (PreferencesBackup) source;
			if (dialog.isExport)
				writeBackup = backup.exportData(dialog.activity);
			else
				writeBackup = backup.importData(dialog.activity);
			return null;
		}
		}
	}

	@Override
	public void onPostExecute(Object value) {
		switch (mode) {
		case 0: {
			final BouquetTreeLoader loader = (BouquetTreeLoader) source;
			final Object[] result = (Object[]) payload;
			// Index 0 becomes treeItems and index 1 becomes names. Both are assigned before the
			// event fires, so listeners read the new lists.
			loader.treeItems = (List) result[0];
			loader.names = (List) result[1];
			// The event goes out through AppHelper with a null value, so only its name carries
			// meaning.
			AppHelper.getInstanceFor(loader.context).runAsync(null, "LOCATIONS_TREE_DATA_AVAILABLE");
			return;
		}
		default: {
			final ImportExportDialog dialog = (ImportExportDialog) payload;
			final boolean succeeded = writeBackup;
			final Dialog progress = dialog.progressDialog;
			// Errors from dismissing the progress dialog are dropped so the result alert is still
			// shown.
			if (progress != null) {
				try {
					progress.dismiss();
				} catch (Exception e) {
				}
			}
			if (dialog.isExport) {
				if (succeeded) {
					AppHelper.getInstanceFor(dialog.activity);
					final String title = dialog.activity.getString(R.string.export_success_title);
					// Any %s placeholder is removed from the success message before it is shown.
					final String message = dialog.activity.getString(R.string.export_success_msg).replace("%s", "");
					final Activity activity = dialog.activity;
					final int theme = AppHelper.getInstanceFor(activity).getAlertDialogTheme();
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
					builder.setTitle(title);
					builder.setMessage(message);
					builder.setPositiveButton(R.string.ok, null);
					Dialog alert = builder.create();
					// If the alert cannot be shown, the error is dropped so the callback does not
					// throw.
					try {
						alert.show();
					} catch (Exception e) {
					}
				} else {
					AppHelper.getInstanceFor(dialog.activity);
					final Activity activity = dialog.activity;
					final int theme = AppHelper.getInstanceFor(activity).getAlertDialogTheme();
					// Failure alerts go through AppHelper.showAlertDialog with string resource ids
					// instead of a hand-built dialog.
					AppHelper.showAlertDialog(R.string.export_failed_title, R.string.export_failed_msg, theme, activity);
				}
			} else if (succeeded) {
				AppHelper.getInstanceFor(dialog.activity);
				// Only while setup is running is setup_complete written, first to the profile
				// preferences and then, if present, to the nobackup preferences. After that,
				// finishSetup moves on to dialog.setupTarget.
				if (AppHelper.isInSetup()) {
					ProfilePreferences.initInstance(dialog.activity).putBoolean("setup_complete", true);
					ProfilePreferences.initInstance(dialog.activity);
					// nobackupPrefs is a static field that may be null, and then the second write
					// is skipped.
					if (ProfilePreferences.nobackupPrefs != null) {
						ProfilePreferences.initInstance(dialog.activity);
						SharedPreferences.Editor editor = ProfilePreferences.nobackupPrefs.edit();
						editor.putBoolean("setup_complete", true);
						// apply() saves in the background, so finishSetup runs without waiting for
						// the write to reach disk.
						editor.apply();
					}
					AppHelper.finishSetup(dialog.activity, dialog.setupTarget);
				}
				// notifyOnDismiss chooses the message text, and whether a TransferDialogListener
				// with argument 1 runs when the alert is dismissed.
				if (dialog.notifyOnDismiss) {
					final Activity activity = dialog.activity;
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme());
					builder.setTitle(R.string.import_success_title);
					builder.setMessage(R.string.import_success_msg);
					builder.setPositiveButton(R.string.ok, null);
					builder.setOnDismissListener(new TransferDialogListener(dialog, 1));
					Dialog alert = builder.create();
					try {
						alert.show();
					} catch (Exception e) {
					}
				} else {
					final Activity activity = dialog.activity;
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, AppHelper.getInstanceFor(activity).getAlertDialogTheme());
					builder.setTitle(R.string.import_success_title);
					builder.setMessage(R.string.import_success_msg_no);
					builder.setPositiveButton(R.string.ok, null);
					Dialog alert = builder.create();
					try {
						alert.show();
					} catch (Exception e) {
					}
				}
			} else {
				AppHelper.getInstanceFor(dialog.activity);
				final Activity activity = dialog.activity;
				final int theme = AppHelper.getInstanceFor(dialog.getActivity()).getAlertDialogTheme();
				AppHelper.showAlertDialog(R.string.import_failed_title, R.string.import_failed_msg, theme, activity);
			}
			return;
		}
		}
	}
}
