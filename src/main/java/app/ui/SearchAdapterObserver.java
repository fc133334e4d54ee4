/*
 * Results-adapter observer that, on each change, drops any queued run of the owner's results
 * updater and posts one new run, so bursts of changes collapse into one refresh.
 */
package app.ui;

import androidx.leanback.widget.ObjectAdapter;

public final class SearchAdapterObserver extends ObjectAdapter.DataObserver
{
    public final BaseSearchFragment owner;

    public SearchAdapterObserver(BaseSearchFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onChanged()
    {
        BaseSearchFragment base = owner;
        base.handler.removeCallbacks(base.resultsUpdater);
        base = owner;
        base.handler.post(base.resultsUpdater);
    }
}
