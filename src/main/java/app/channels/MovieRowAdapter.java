/*
 * Leanback row adapter for the movies of one bouquet. The constructor registers it with AppHelper
 * under a name built from the bouquet and starts a MovieLoadTask, whose onPostExecute swaps the
 * loaded cursor in through changeCursor. Property change events restart the load and cancel any
 * running task, so that task's cursor is closed instead of delivered. movieData and pendingData
 * are static, shared by every instance and updated by the task. close releases the cursor and the
 * listener.
 */
package app.channels;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.media.e_2;

import androidx.leanback.widget.CursorObjectAdapter;
import androidx.leanback.widget.Presenter;

import app.epg.AppHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MovieRowAdapter extends CursorObjectAdapter implements PropertyChangeListener {
    public final String bouquetName;
    public final WeakReference contextRef;
    public AsyncTask loadTask;
    public final Presenter presenter;
    /**
     * File values the tasks append, at most five non-null ones per load; a CopyOnWriteArrayList
     * lets readers iterate while a load appends.
     */
    public static final CopyOnWriteArrayList movieData = new CopyOnWriteArrayList();
    /**
     * Bouquet names removed when their load finishes; a plain ArrayList, touched by the task on
     * the UI thread.
     */
    public static final ArrayList pendingData = new ArrayList();
    /**
     * Set once from e_2.A(); when true, loads leave movieData alone.
     */
    public boolean hasLocation = false;
    public boolean hideFirst = true;
    public boolean includeBouquet = true;

    public MovieRowAdapter(Presenter pres, String bouquetName, Activity activity, boolean hideFirst, boolean includeBouquet) {
        super(pres);
        this.presenter = pres;
        this.hideFirst = hideFirst;
        this.includeBouquet = includeBouquet;
        this.hasLocation = e_2.A();
        this.setMapper(new RowCursorMapper(3));

        this.bouquetName = bouquetName;
        AppHelper.getInstanceFor(activity).putListener(this, "MoviesRowAdapter: " + this.bouquetName);
        contextRef = new WeakReference(activity);
        // Runs on AppHelper's pool 1; keeping the task in the field lets a later event cancel this
        // load.
        loadTask = new MovieLoadTask(this, activity, this.bouquetName, hideFirst, includeBouquet, 0);
        this.loadTask.executeOnExecutor(AppHelper.getInstanceFor(activity).getThreadPool(1), new Void[0]);
    }

    public final Presenter getPresenter() {
        return this.presenter;
    }

    @Override
    public final void close() {
        super.close();

        try {
            // The isClosed check avoids closing a cursor twice; any error, including one from
            // removeListener, is ignored.
            if (this.getCursor() != null && !this.getCursor().isClosed()) {
                this.getCursor().close();
            }

            AppHelper.getInstanceFor((Context) this.contextRef.get()).removeListener(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        if ("MOVIE_DATA_AVAILABLE".equals(evt.getPropertyName())) {
            String newMovieName = (String) evt.getNewValue();
            // Only the bouquet named in the event reloads, while a location refresh below reloads
            // every registered row.
            if (bouquetName.equals(newMovieName)) {
                AppHelper.log("Received update for: " + (String) evt.getNewValue(), false, false, false);
                if (loadTask != null) {
                    // cancel(true) makes the old task close its cursor in onCancelled instead of
                    // handing it over.
                    loadTask.cancel(true);
                }
                loadTask = new MovieLoadTask(this, (Context) contextRef.get(), bouquetName, this.hideFirst, this.includeBouquet, 0);

                loadTask.executeOnExecutor(AppHelper.getInstanceFor((Context) contextRef.get()).getThreadPool(1), new Void[0]);
            }
        } else if ("MOVIE_LOCATION_CURSOR_REFRESH".equals(evt.getPropertyName())) {
            AppHelper.log("Updating because location found: " + bouquetName, false, false, false);

            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new MovieLoadTask(this, (Context) contextRef.get(), bouquetName, this.hideFirst, this.includeBouquet, 0);

            loadTask.executeOnExecutor(AppHelper.getInstanceFor((Context) this.contextRef.get()).getThreadPool(1), new Void[0]);
        }
    }
}
