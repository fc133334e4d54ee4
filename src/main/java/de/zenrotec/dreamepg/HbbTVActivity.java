/*
 * Shows an HbbTV page in a WebView driven by a DialogHost controller. onCreate takes the page URL
 * and two flags either from a deep link of the form hbbtv/<programId>, looked up in the app
 * database, or from string extras, and then inflates the layout. Each onResume packs those values
 * into a ProgramData and hands it, with the WebView and the menu view, to the controller, which
 * also sees every key event first. perform, the Action2 callback, closes the activity.
 */
package de.zenrotec.dreamepg;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.model2.ProgramData;
import app.ui.DialogActionListener;
import app.ui.Action2;
import app.ui.DialogHost;
import de.zenrotec.dreamepg.tv.player.R;

public class HbbTVActivity extends Activity implements Action2
{
	/**
	 * Created in onCreate before the layout is set, so dispatchKeyEvent and onResume can use it.
	 */
	public DialogHost hbbtvController;
	/**
	 * Page address; on the deep-link path it comes from the program's description field.
	 */
	public String hbbtvUrl;
	public boolean hbbtvHtml = false;
	public boolean hbbtvExp = false;

	@Override
	public final void attachBaseContext(final Context newBase)
	{
		try
		{
			super.attachBaseContext(AppHelper.applyFontScale(AppHelper.updateLanguage(newBase), 1.2f));
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public final void perform()
	{
		HbbTVActivity.this.finish();
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event)
	{
		// The controller gets the first chance at every key; only keys it does not consume reach
		// the default dispatch.
		if (hbbtvController.handleKeyEvent(event))
		{
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getIntent() != null)
		{
			// Only a URI with exactly two path segments whose first is hbbtv counts as a deep
			// link; for example, .../hbbtv/42 gives program id 42. Any other data falls through to
			// the extras.
			if (getIntent().getData() != null && getIntent().getData().getPathSegments().size() == 2 && TextUtils.equals(getIntent().getData().getPathSegments().get(0), "hbbtv"))
			{
				// Load HbbTV url from database
				final String progId = getIntent().getData().getPathSegments().get(1);
				AppHelper.log("HbbTV request from recommendations: " + progId, false, false, false);

				ProgramData progD = AppHelper.getInstanceFor(this).database.findProgram(Integer.valueOf(progId));
				// An id that is not in the HbbTV list closes the screen.
				if (progD == null)
				{
					finish();
					return;
				}
				// The stored program reuses fields: description carries the URL, newEvent the HTML
				// flag and hd the exp flag.
				this.hbbtvUrl = progD.description;
				this.hbbtvHtml = progD.newEvent;
				this.hbbtvExp = progD.hd;

				// Show non premium warning if not ARD portal
				if (!android.support.v4.media.e_2.A() && !"ARD Portal".equals(progD.title))
				{
					MessageDialogFragment.showThreeButtons(this, R.string.live_channels_premium_title, R.string.live_channels_premium_msg, R.string.close, new DialogActionListener(this,
							28));
				}
			}
			else
			{
				this.hbbtvUrl = getIntent().getStringExtra("hbbtv_url");
				// Only the exact string TRUE sets a flag; a missing extra or any other value, such
				// as true, gives false.
				this.hbbtvHtml = (TextUtils.equals(getIntent().getStringExtra("hbbtv_html"), "TRUE"));
				this.hbbtvExp = (TextUtils.equals(getIntent().getStringExtra("hbbtv_exp"), "TRUE"));
			}
		}

		hbbtvController = new DialogHost();

		try
		{
			setContentView(R.layout.hbbtv_activity);
		}
		catch (final Exception e)
		{
			// If the WebView layout cannot be inflated, the user sees a toast and the activity
			// finishes.
			AppHelper.logException("Exception with WebView", e);
			AppHelper.getInstanceFor(this).showStyledToast(this, Toast.LENGTH_LONG, R.color.tv_brand_blue_darker, getString(R.string.webview_issue));
			finish();
		}

		AppHelper.getInstanceFor(this).hideSystemUi(this);
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		final Integer unset = -1;
		// The ProgramData is rebuilt on each resume: -1 fills its numeric fields, the URL goes in
		// the third argument and the two flags in the last two.
		ProgramData pEdit = new ProgramData(unset, "", hbbtvUrl, unset, null, null, true, hbbtvHtml, hbbtvExp);

		final WebView hbbtvWebView = (WebView) findViewById(R.id.webview);
		final View hbbtvMenuView = findViewById(R.id.layoutMenu);

		// Passes this activity both as the host and as the Action2 whose perform finishes it.
		hbbtvController.show(this, pEdit, this, hbbtvWebView, hbbtvMenuView);
	}
}
