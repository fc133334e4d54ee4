/*
 * Runs one of two actions when a dialog button is clicked, chosen by action. With 0, payload is a
 * list of BaseService items: one MoveMovieTask per item is queued on the activity's TaskManager,
 * and then target is refreshed as an AppUtils. With any other value, payload is a file Uri and an
 * ImportExportDialog is shown in import mode, with target as its setup class.
 */
package app.epg;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;

import util.AppUtils;
import dialogs.ImportExportDialog;
import app.model2.BaseService;
import app.task.MoveMovieTask;
import app.task.TaskManager;
import de.zenrotec.dreamepg.MainActivityTV;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final AppHelper owner;
    public final Activity activity;
    public final Object payload;
    public final Object target;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int action = this.action;
        Activity activity = this.activity;
        Object target = this.target;
        Object payload = this.payload;
        switch (action) {
            case 0:
                List movies = (List) payload;
                Iterator iterator = movies.iterator();

                while (iterator.hasNext()) {
                    BaseService movie;
                    movie = (BaseService) iterator.next();
                    // Each task name carries a random UUID, so every queued task gets a different
                    // name even when items share a name. The last argument is true whenever more
                    // than one item was passed in.
                    TaskManager.getInstanceForActivity(activity).addTask(new MoveMovieTask("Delete movie " + UUID.randomUUID().toString(), movie.note, movie.getName(), movies.size() > 1));
                }

                ((AppUtils) target).refresh();
                break;
            default:
                Uri fileUri = (Uri) payload;
                Class targetClass = (Class) target;
                ImportExportDialog dialogFragment = new ImportExportDialog();
                dialogFragment.isExport = false;
                dialogFragment.notifyOnDismiss = true;
                // A null activity falls back to the one AppHelper holds, so the dialog can still
                // be shown from a listener built without an activity.
                Activity dialogActivity = activity;
                if (activity == null) {
                    dialogActivity = AppHelper.getInstance().getActivity();
                }

                dialogFragment.activity = dialogActivity;
                dialogFragment.fileUri = fileUri;
                dialogFragment.setupTarget = targetClass;

                // An exception from show is swallowed and the dialog simply does not appear. One
                // example is showing after the activity has saved its state.
                try {
                    dialogFragment.show(dialogActivity.getFragmentManager(), "fragment_import_export");
                } catch (Exception e) {
                }
        }
    }

    /**
     * Builds action 1 only: import the given file, with MainActivityTV.class as the dialog's target
     * class.
     */
    public ActionClickListener(AppHelper owner, Activity activity, Uri fileUri) {
        this.action = 1;
        this.owner = owner;
        this.activity = activity;
        this.payload = fileUri;
        this.target = MainActivityTV.class;
    }
}
