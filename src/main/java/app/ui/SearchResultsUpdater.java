/*
 * Runnable with two jobs chosen by mode: mode 0 syncs the rows view with the results adapter and
 * refreshes search bar visibility and focus, while any other mode clears the pending-recognition
 * flag and starts the owner's recognizer.
 */
package app.ui;

public final class SearchResultsUpdater
    implements Runnable
{

    public final int delayed;
    public final BaseSearchFragment owner;

    public SearchResultsUpdater(BaseSearchFragment basesearchfragment, int i)
    {
        delayed = i;
        owner = basesearchfragment;
    }

    @Override
    public final void run()
    {
        switch (delayed)
        {
        case 0: // '\0'
            BaseSearchFragment othersearchfragment = owner;
            // The adapter is swapped only when it differs from the results adapter, and not when
            // the rows view has no adapter and the results are empty too. For example, a null
            // adapter with zero results stays as it is.
            if (othersearchfragment.rowsFragment != null && othersearchfragment.rowsFragment.getAdapter() != othersearchfragment.resultsAdapter && (othersearchfragment.rowsFragment.getAdapter() != null || othersearchfragment.resultsAdapter.size() != 0))
            {
                othersearchfragment.rowsFragment.setAdapter(othersearchfragment.resultsAdapter);
                othersearchfragment.rowsFragment.setSelectedPosition(0);
            }
            owner.updateSearchBarVisibility();
            // Bit 1 is set on every run before bit 2 is tested, so focus moves only if bit 2 was
            // already set. For example, flags 2 becomes 3 and updates focus, while flags 0 becomes
            // 1 and does not.
            if ((2 & (owner.flags |= 1)) != 0)
            {
                owner.updateFocus();
            }
            owner.updateSearchBarNextFocusId();
            return;

        default:
            owner.pendingRecognition = false;
            owner.recognizer.startRecognition();
            return;
        }
    }
}
