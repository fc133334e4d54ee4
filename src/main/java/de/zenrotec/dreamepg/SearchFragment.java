/*
 * Leanback search screen built on BaseSearchFragment that wires an ItemClickListener to the rows
 * fragment, schedules the inherited searchUpdater and runs searches through a shared Handler.
 * loadQueryWithDelay debounces input by replacing any pending searchRunnable, and onDestroyView
 * cancels a running searchTask. The view setup hides the voice orb and sets the app's own hint
 * text.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.preference.R;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SearchEditText;

import app.epg.AppHelper;
import app.ui.BaseSearchFragment;
import app.ui.ItemClickListener;
import app.ui.SearchCallback;
import app.ui.SearchRunnable;
import app.ui.SearchTask;

public class SearchFragment extends BaseSearchFragment implements SearchCallback
{
	/**
	 * Bound to the looper of the thread that creates the fragment, normally the main thread, so
	 * posted runnables run there.
	 */
	public final Handler handler = new Handler();
	/**
	 * A single runnable instance lets removeCallbacks cancel a pending search before a new one is
	 * posted.
	 */
	public final SearchRunnable searchRunnable = new SearchRunnable(this, 0);
	public boolean searchPending = false;
	public ArrayObjectAdapter rowsAdapter;
	public String query;
	public SearchTask searchTask;

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try
		{
			// A newly created listener is never the same object as the stored one, so it always
			// replaces it. This runs again here because rowsFragment can exist now even if it was
			// null in onCreate.
			final ItemClickListener listener = new ItemClickListener(SearchFragment.this);
			if (listener != itemClickListener)
			{
				itemClickListener = listener;
				final RowsSupportFragment rowsFragment = this.rowsFragment;
				if (rowsFragment != null)
				{
					rowsFragment.setOnItemViewClickedListener(listener);
				}
			}
		}
		catch (final Exception e)
		{
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());

		// Stores this fragment in the inherited field once, then removes and re-posts
		// searchUpdater so at most one copy is queued.
		if (fragment != this)
		{
			fragment = this;
			handler.removeCallbacks(searchUpdater);
			handler.post(searchUpdater);
		}

		final ItemClickListener listener = new ItemClickListener(SearchFragment.this);
		if (listener != itemClickListener)
		{
			itemClickListener = listener;
			final RowsSupportFragment rowsFragment = this.rowsFragment;
			if (rowsFragment != null)
			{
				rowsFragment.setOnItemViewClickedListener(listener);
			}
		}
	}

	public final Activity getHostActivity()
	{
		// Falls back to AppHelper's current activity while the fragment is detached and
		// getActivity returns null.
		if (getActivity() == null)
		{
			return AppHelper.getInstance().getActivity();
		}
		else
		{
			return getActivity();
		}
	}

	public final void loadQueryWithDelay(final String query, final long delayInMillis)
	{
		AppHelper.log(String.format("Load query with delay %s", query), false, false, false);

		// Check for running task, remove it
		handler.removeCallbacks(searchRunnable);

		// Delay loading for delayInMillis milliseconds
		if (!TextUtils.isEmpty(query) && !query.equals("nil"))
		{
			// Empty or nil queries only cancel the pending search and leave the stored query
			// unchanged. Example with a 500 ms delay: ne at 0 ms and news at 200 ms leave a single
			// search for news at 700 ms.
			this.query = query;
			handler.postDelayed(searchRunnable, delayInMillis);
		}
	}

	@Override
	public final void onDestroyView()
	{
		if (searchTask != null)
		{
			// Cancels a running search and drops the reference before the view is destroyed, so
			// the next view starts with no task.
			searchTask.cancel(true);
			searchTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		try
		{
			// Hide voice button
			view.findViewById(R.id.lb_search_bar_speech_orb).setVisibility(View.GONE);

			// Update text field hint
			SearchEditText searchTextEditor = (SearchEditText) view.findViewById(R.id.lb_search_text_editor);
			// The ids come from the imported androidx.leanback.preference.R, so the hint string
			// needs the app's fully qualified R. A missing view throws, and the catch keeps the
			// default look.
			searchTextEditor.setHint(de.zenrotec.dreamepg.tv.player.R.string.search_tv_hint);
		}
		catch (Exception e)
		{
			// Ignore!
		}
	}
}
