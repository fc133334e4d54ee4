/*
 * Bridges a framework PreferenceActivity to AppCompat by routing content views, menu inflation,
 * title and lifecycle calls through one lazily created AppCompatDelegate. Headers are loaded from
 * the pref_headers resource into a static list, which setListAdapter wraps in a HeaderAdapter; if
 * onBuildHeaders has not run yet, setListAdapter runs it first. The selected header position is
 * also static. It is reset to 0 on a fresh start and updated on each header click, so it survives
 * activity recreation within the process.
 */
package app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import app.epg.AppHelper;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePreferenceActivity extends PreferenceActivity {
	/** The selected header position. */
	public static int selectedHeader = 0;
	public static List<Header> headers = null;

	public AppCompatDelegate delegate;

	/**
	 * Created on first call, so every forwarding method below works without a separate set-up
	 * step.
	 */
	public final AppCompatDelegate getDelegate() {
		if (delegate == null)
			delegate = AppCompatDelegate.create(this, null);

		return delegate;
	}

	@Override
	public final void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}

	@Override
	public final MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	@Override
	public final void invalidateOptionsMenu() {
		getDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		loadHeadersFromResource(R.xml.pref_headers, target);

		// Kept statically so setListAdapter can reuse this list instead of loading it again.
		headers = target;

		final View activityTitle = findViewById(android.R.id.title);

		if (activityTitle == null) {
			return;
		}

		// A title view that is not a TextView keeps the default color.
		if (activityTitle instanceof TextView) {
			((TextView) activityTitle).setTextColor(AppHelper.getInstanceFor(this).getColor2(R.attr.color_text_title));
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The view factory must be installed before the superclass creates views, so both delegate
		// calls come before super.onCreate.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);

		// A null bundle means a fresh start rather than a recreation, so the remembered selection
		// goes back to the first header.
		if (savedInstanceState == null) {
			selectedHeader = 0;
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	@Override
	public final void onHeaderClick(Header header, int position) {
		super.onHeaderClick(header, position);

		// Remember the selection and refresh the header list
		selectedHeader = position;
		invalidateHeaders();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	public final void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	@Override
	public final void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getDelegate().setTitle(title);
	}

	@Override
	public final void setContentView(int layoutResID) {
		getDelegate().setContentView(layoutResID);
	}

	@Override
	public final void setListAdapter(ListAdapter adapter) {

		try {
			// headers have not been built yet
			if (headers == null) {

				// Building into a throwaway list fills the static headers as a side effect; the
				// empty-list fallback covers an override that leaves them unset.
				onBuildHeaders(new ArrayList<Header>());
				
				if (headers == null)
					headers = new ArrayList<Header>();

			}

			// Whatever adapter the caller passed is replaced by a HeaderAdapter over the static
			// headers.
			adapter = new HeaderAdapter(this, headers, onIsMultiPane());
			super.setListAdapter(adapter);

		} catch (Exception e) {
			AppHelper.logException("Error on setListAdapter", e);
		}
	}

	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().setContentView(view, params);
	}

}
