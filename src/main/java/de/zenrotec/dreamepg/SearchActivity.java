/*
 * Full-screen search host that applies the language, the default font scale and the app theme
 * before inflating the search layout, then hides the system UI. On devices that are not Android TV
 * boxes, back is swallowed once, and a search request opens a new SearchActivity.
 */
package de.zenrotec.dreamepg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.fragment.app.FragmentActivity;

import app.dialog.callbacks.BasePlayerActivity;
import app.epg.AppHelper;
import filter.ThemeHelper;
import de.zenrotec.dreamepg.tv.player.R;

public class SearchActivity extends FragmentActivity
{
	public static final int defaultCode = 0;
	/**
	 * Set after the first swallowed back press, so later presses go to the default handling, which
	 * closes the activity.
	 */
	public boolean handled = false;

	@Override
	public final void attachBaseContext(final Context newBase)
	{
		try
		{
			super.attachBaseContext(AppHelper.applyDefaultFontScale(AppHelper.updateLanguage(newBase)));
		}
		catch (final Exception e)
		{
		}
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The theme is applied before setContentView so the inflated views pick it up.
		ThemeHelper.getInstance().applyTheme(this);
		setContentView(R.layout.activity_search);

		AppHelper.getInstanceFor(this).hideSystemUi(this);
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Swallow the first back key press on devices that are not TV boxes
		if ((BasePlayerActivity.isBackKey(keyCode)) && (!AppHelper.getInstanceFor(this).isAndroidTvBox()) && !handled)
		{
			// The flag is never reset, so only the first back press of this activity instance is
			// consumed.
			handled = true;
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onSearchRequested()
	{
		// Each search request starts another SearchActivity and reports the request as handled.
		startActivity(new Intent(this, SearchActivity.class));
		return true;
	}
}
