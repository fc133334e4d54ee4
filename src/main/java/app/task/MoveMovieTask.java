/*
 * Handles the result of moving a movie, as a kind 3 task. On success it deletes the movie's rows
 * by path, posts a deletion message and toasts the title. When both dialog flags are off it also
 * queues a link task and a trash refresh. On failure it shows an error with the task's message.
 */
package app.task;

import android.app.Activity;

import database.EpgDatabase;
import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

public final class MoveMovieTask extends BackgroundTask {

    public final String title;
    public final String path;
    public final boolean moved;

    public MoveMovieTask(String name, String path, String title, boolean moved) {
        super(name, 3);
        this.path = path;
        this.title = title;
        this.moved = moved;
    }

    @Override
    public final void execute(Activity activity) {
        if (this.finished) {

            EpgDatabase epgDatabase = AppHelper.getInstanceFor(activity).database;
            String p = this.path;

            if (p != null) {
                // The path is escaped and quoted into a one-item IN list, and the database's
                // filter clause is appended.
                String whereClause = "servicereffile IN(\"" + EpgDatabase.escapeSql(p) + "\") " + epgDatabase.buildFilter(true);
                epgDatabase.db.beginTransactionNonExclusive();
                try {
                    epgDatabase.db.delete("movies", whereClause, null);
                } catch (Exception e) {
                    AppHelper.log(e.getMessage(), false, false, false);
                }
                epgDatabase.db.setTransactionSuccessful();
                epgDatabase.db.endTransaction();
            }

            AppHelper.getInstanceFor(activity).runAsync(null, "MOVIE_DELETED");

            String msg = activity.getString(R.string.movie_moved) + ": " + this.title;
            // moved true gives duration 0, the short toast; false gives 1, the long one.
            boolean isLong = !this.moved;
            BackgroundTask.showToast(activity, msg, isLong ? 1 : 0);

            boolean isDarkMode = true;
            // If either darkDialogs or isVModeEnabled is set, the method returns below and no
            // follow-up task is queued.
            if (!AppHelper.getInstanceFor(activity).darkDialogs && !AppHelper.getInstanceFor(activity).isVModeEnabled) {
                isDarkMode = false;
            }

            if (isDarkMode) {
                return;
            }

            TaskManager tasks = TaskManager.getInstanceForActivity(activity);
            String linkTaskName = "Movie Link " + this.title;
            tasks.addTask(new MovieLinkTask(linkTaskName, true, this.title));

            tasks = TaskManager.getInstanceForActivity(activity);
            String trashTaskName = "Movie Update Trash";
            // The trash refresh uses kind 5, no force, and the helper's trash directory.
            tasks.addTask(new RecordingUpdateTask(trashTaskName, 5, AppHelper.getInstanceFor(activity).getTrashDir(), false));

        } else {
            AppHelper.getInstanceFor(activity).showError(activity, activity.getString(R.string.move_couldnot_moved), this.message, true);
        }
    }

    public final String getPath() {
        return this.path;
    }
}
