/*
 * Runnable that points the owner's results adapter at the rows adapter of the SearchFragment it
 * holds, moving the shared observer from the old adapter to the new one and giving the rows view
 * the new adapter. It then runs any query that was waiting for an adapter, refreshes next-focus
 * ids, and either schedules the recognizer start or updates focus.
 */
package app.ui;

import androidx.leanback.widget.ArrayObjectAdapter;

import de.zenrotec.dreamepg.SearchFragment;

public final class SearchUpdater implements Runnable
{

    public final BaseSearchFragment owner;

    public SearchUpdater(BaseSearchFragment basesearchfragment)
    {
        owner = basesearchfragment;
    }

    @Override
    public final void run()
    {
        // Without a rows view nothing is done, not even the focus update.
        if (owner.rowsFragment == null)
            return;
        ArrayObjectAdapter arrayobjectadapter = ((SearchFragment) owner.fragment).rowsAdapter;
        if (arrayobjectadapter != owner.resultsAdapter)
        {
            boolean wasEmpty;
            if (owner.resultsAdapter == null)
            {
                wasEmpty = true;
            } else
            {
                wasEmpty = false;
            }
            if (owner.resultsAdapter != null)
            {
                owner.resultsAdapter.unregisterObserver(owner.observer);
                owner.resultsAdapter = null;
            }
            owner.resultsAdapter = arrayobjectadapter;
            if (owner.resultsAdapter != null)
            {
                owner.resultsAdapter.registerObserver(owner.observer);
            }
            // An adapter that replaces an existing one is always shown, but a first adapter is
            // shown only when it already holds rows.
            if (!wasEmpty)
            {
                owner.rowsFragment.setAdapter(owner.resultsAdapter);
            } else
            if (owner.resultsAdapter != null && owner.resultsAdapter.size() != 0)
            {
                owner.rowsFragment.setAdapter(owner.resultsAdapter);
            }
            if (owner.pendingQuery != null && owner.resultsAdapter != null)
            {
                String query = owner.pendingQuery;
                // The query is cleared before retrieveResults so that it runs only once.
                owner.pendingQuery = null;
                owner.retrieveResults(query);
            }
        }
        owner.updateSearchBarNextFocusId();
        if (owner.pendingRecognition)
        {
            owner.handler.removeCallbacks(owner.delayedUpdater);
            owner.handler.postDelayed(owner.delayedUpdater, 300L);
        } else
        {
            owner.updateFocus();
        }
    }
}
