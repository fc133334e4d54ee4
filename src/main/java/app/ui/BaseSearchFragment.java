/*
 * Builds a leanback-style search screen: a SearchBar above a child RowsSupportFragment, with the
 * result provider kept in fragment. Typed queries go to the provider with a 300 ms delay, or are
 * only stored in pendingQuery while no provider is set; a submitted query is asked for at once.
 * flags holds two bits shared by the listener and helpers: value 1 is cleared once the results
 * grid takes focus, and value 2 is set on submit or keyboard dismiss and cleared by each new typed
 * query. The focus, visibility and next-focus helpers read the same rowsFragment and
 * resultsAdapter, and each treats a null or empty adapter as having no results.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.R;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.SearchBar;

import de.zenrotec.dreamepg.SearchFragment;

/**
 * Search screen base in the shape of leanback's search fragment: a search bar over a rows
 * fragment that shows the provider's results. flags: bit 1 results changed, bit 2 query complete.
 */
public abstract class BaseSearchFragment extends Fragment {
    public final Handler handler = new Handler();
    public final SearchUpdater searchUpdater = new SearchUpdater(this);
    public final SearchResultsUpdater resultsUpdater = new SearchResultsUpdater(this, 0);
    public final SearchResultsUpdater delayedUpdater = new SearchResultsUpdater(this, 1);
    public final SearchAdapterObserver observer = new SearchAdapterObserver(this);
    public RowsSupportFragment rowsFragment;
    public SearchBar recognizer;
    /** The result provider (a SearchCallback). */
    public Object fragment;
    public ObjectAdapter resultsAdapter;
    public OnItemViewClickedListener itemClickListener;
    public String pendingQuery;
    public boolean pendingRecognition;
    public int flags;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.lb_search_fragment, container, false);
        this.recognizer = (SearchBar) root.findViewById(R.id.lb_search_frame).findViewById(R.id.lb_search_bar);
        this.recognizer.setSearchBarListener(new SearchBar.SearchBarListener() {
            @Override
            public void onSearchQueryChange(final String query) {
                if (fragment != null) {
                    retrieveResults(query);
                } else {
                    pendingQuery = query;
                }
            }

            @Override
            public void onSearchQuerySubmit(final String query) {
                // Marks the query as complete before moving focus; if there are no results yet,
                // focusOnResults leaves focus on the bar.
                flags |= 2;
                focusOnResults();
                if (fragment != null) {
                    ((SearchFragment) fragment).searchPending = true;
                    ((SearchCallback) fragment).loadQueryWithDelay(query, 0L);
                }
            }

            @Override
            public void onKeyboardDismiss(final String query) {
                flags |= 2;
                focusOnResults();
            }
        });
        // After recreation the child fragment manager has already restored the rows fragment, so a
        // new one is only made when the results frame is empty.
        if (getChildFragmentManager().findFragmentById(R.id.lb_results_frame) == null) {
            this.rowsFragment = new RowsSupportFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.lb_results_frame, this.rowsFragment).commit();
        } else {
            this.rowsFragment = (RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.lb_results_frame);
        }
        this.rowsFragment.setOnItemViewSelectedListener(new SearchItemSelectedListener(this));
        // Passes the listener held at view creation time.
        this.rowsFragment.setOnItemViewClickedListener(this.itemClickListener);
        this.rowsFragment.setExpand(true);
        if (this.fragment != null) {
            // Removing first keeps at most one searchUpdater queued when the view is created
            // again.
            this.handler.removeCallbacks(this.searchUpdater);
            this.handler.post(this.searchUpdater);
        }
        return root;
    }

    @Override
    public void onDestroy() {
        if (this.resultsAdapter != null) {
            // Detaches this screen's observer from the adapter before the fragment goes away.
            this.resultsAdapter.unregisterObserver(this.observer);
            this.resultsAdapter = null;
        }
        super.onDestroy();
    }

    /** Hands a changed query to the provider; the results come a moment later. */
    public final void retrieveResults(final String query) {
        ((SearchCallback) this.fragment).loadQueryWithDelay(query, 300L);
        // A changed query is no longer complete, so bit 2 is cleared until the next submit or
        // dismiss.
        this.flags &= ~2;
    }

    public final void focusOnResults() {
        if (this.rowsFragment == null || this.rowsFragment.getVerticalGridView() == null || this.resultsAdapter == null || this.resultsAdapter.size() == 0) {
            return;
        }
        // Bit 1 is cleared only when the grid actually accepts focus.
        if (this.rowsFragment.getVerticalGridView().requestFocus()) {
            this.flags &= ~1;
        }
    }

    public final void updateFocus() {
        // Results get focus only when the rows fragment really shows resultsAdapter; otherwise
        // focus returns to the search bar.
        if (this.resultsAdapter != null && this.resultsAdapter.size() > 0 && this.rowsFragment != null && this.rowsFragment.getAdapter() == this.resultsAdapter) {
            focusOnResults();
        } else if (this.recognizer != null) {
            this.recognizer.requestFocus();
        }
    }

    /** The search bar shows while the first row (or no result) is selected. */
    public final void updateSearchBarVisibility() {
        // Without a rows fragment the position is -1, which counts as the first row, so the bar
        // stays visible; for example, position 2 with five results hides it.
        final int position = this.rowsFragment != null ? this.rowsFragment.getSelectedPosition() : -1;
        if (this.recognizer != null) {
            this.recognizer.setVisibility(position <= 0 || this.resultsAdapter == null || this.resultsAdapter.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public final void updateSearchBarNextFocusId() {
        if (this.recognizer == null || this.resultsAdapter == null) {
            return;
        }
        // With results and a grid, DPAD down from the bar targets the grid's id; otherwise 0 is
        // set.
        final int viewId = this.resultsAdapter.size() == 0 || this.rowsFragment == null || this.rowsFragment.getVerticalGridView() == null ? 0 : this.rowsFragment.getVerticalGridView().getId();
        this.recognizer.setNextFocusDownId(viewId);
    }
}
