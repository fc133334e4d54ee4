/*
 * Runs one search query in the background against the local database. It fills three Leanback
 * rows, for programmes now on air, channels and movies, which onPostExecute puts into the result
 * fragment in that order. The rows and their adapters are built in the constructor on the calling
 * thread, so doInBackground only adds items to them. When the result fragment still has a search
 * pending, the flag is cleared and a SearchRunnable with code 1 is posted to the UI thread.
 */
package app.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import app.channels.ChannelCursorMapper;
import app.channels.RowCursorMapper;
import app.epg.AppHelper;
import de.zenrotec.dreamepg.SearchFragment;
import de.zenrotec.dreamepg.leanback.CardPresenter2;
import de.zenrotec.dreamepg.tv.player.R;
import app.model2.BaseService;

import java.util.ArrayList;

public final class SearchTask extends AsyncTask<String, Integer, Boolean> {

    public final ListRow channelRow;
    public final ListRow nowRow;
    public final ListRow movieRow;
    public final SearchFragment resultFragment;
    public final SearchFragment fragment;
    public final String query;

    /**
     * The first card presenter uses the passed context; the other two and all header titles use
     * the fragment's host activity.
     */
    public SearchTask(SearchFragment fragment, Activity mContext, SearchFragment resultFragment, String query) {
        super();
		this.fragment = fragment;
        this.resultFragment = resultFragment;
        this.query = query;

        final CardPresenter2 nowCardPresenter = new CardPresenter2(mContext);
        final ArrayObjectAdapter nowListRowAdapter = new ArrayObjectAdapter(nowCardPresenter);
        final HeaderItem nowHeader = new HeaderItem(fragment.getHostActivity().getString(R.string.tab_now));
        nowRow = new ListRow(nowHeader, nowListRowAdapter);

        final CardPresenter2 channelCardPresenter = new CardPresenter2(fragment.getHostActivity());
        final ArrayObjectAdapter channelListRowAdapter = new ArrayObjectAdapter(channelCardPresenter);
        final HeaderItem channelHeader = new HeaderItem(fragment.getHostActivity().getString(R.string.search_results) + " " + fragment.getHostActivity().getString(R.string.pb_channels));
        channelRow = new ListRow(channelHeader, channelListRowAdapter);

        final CardPresenter2 recordingCardPresenter = new CardPresenter2(fragment.getHostActivity());
        final ArrayObjectAdapter recordingListRowAdapter = new ArrayObjectAdapter(recordingCardPresenter);
        final HeaderItem recordingHeader = new HeaderItem(fragment.getHostActivity().getString(R.string.search_results) + " " + fragment.getHostActivity().getString(R.string.movies));
        movieRow = new ListRow(recordingHeader, recordingListRowAdapter);
    }

    @Override
    public final Boolean doInBackground(String... params) {

        // Any exception stops the search at that point and is only logged; rows filled so far keep
        // their items, and onPostExecute still shows all three rows.
        try {

            // Search now playing
            ArrayList<Object> list = new ArrayList<>();

            // Matching events are kept only if isOnAir reports true, so matches that have ended or
            // not yet started are dropped.
            Cursor cursor = AppHelper.getInstanceFor(fragment.getHostActivity()).database.searchEvents(query, null, true, true, false);

            try {
                // An empty cursor counts as after-last, so the loop body never runs for it.
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    BaseService e = RowCursorMapper.readEvent(cursor);

                    if (e.isOnAir())
                        list.add(e);
                }
            } finally {
                cursor.close();
            }

            AppHelper.log("Found " + list+" now playing search results matching " + query, false, false, false);

            ((ArrayObjectAdapter) nowRow.getAdapter()).addAll(0, list);
            // One list is reused for all three sections, so it is cleared once its items have been
            // copied into the row adapter.
            list.clear();

            // Search channels
            cursor = AppHelper.getInstanceFor(fragment.getHostActivity()).database.searchServices(query);
            try {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                    list.add(ChannelCursorMapper.mapChannel(cursor));
            } finally {
                cursor.close();
            }
            AppHelper.log("Found " + list+" service search results matching " + query, false, false, false);

            ((ArrayObjectAdapter) channelRow.getAdapter()).addAll(0, list);
            list.clear();

            // Search movies
            cursor = AppHelper.getInstanceFor(fragment.getHostActivity()).database.searchMovies(query, null, true, 0);
            try {
                for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                    list.add(RowCursorMapper.readDownload(cursor));
            } finally {
                cursor.close();
            }

            AppHelper.log("Found " + list+" movies search results matching " + query, false, false, false);

            ((ArrayObjectAdapter) movieRow.getAdapter()).addAll(0, list);

        } catch (Exception e) {
            AppHelper.logException("Exception", e);
        }

        // Always null; onPostExecute does not use it.
        return null;
    }

    @Override
    public final void onPostExecute(Boolean result) {

        // Clearing first replaces the rows of an earlier search instead of appending after them.
        this.resultFragment.rowsAdapter.clear();
        this.resultFragment.rowsAdapter.add(nowRow);
        this.resultFragment.rowsAdapter.add(channelRow);
        this.resultFragment.rowsAdapter.add(movieRow);

        // The flag is reset before posting, so a later result does not post the runnable again.
        if (this.resultFragment.searchPending) {
            this.resultFragment.searchPending = false;

            try {
                this.resultFragment.getHostActivity().runOnUiThread(new SearchRunnable(this.resultFragment, 1));
            } catch (Exception e) {
                AppHelper.logException("Hide keyboard error", e);
            }
        }
    }
}
