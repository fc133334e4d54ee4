/*
 * Hosts a leanback guided-step screen whose root step is picked from boolean intent extras,
 * falling back to the welcome step for first setup. While alive it listens for AppHelper property
 * events and reacts to START_SETUP, and onDestroy unregisters it. A static weak reference lets
 * other code reach the live activity without keeping it from being collected. Back keys are either
 * swallowed completely when the activity was launched with avoidback, or announced as BACK_CLICKED
 * through AppHelper before normal handling. Once setup_complete is stored, the next resume
 * finishes the activity a single time, guarded by a persisted flag.
 */
package de.zenrotec.dreamepg;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.dialog.callbacks.BasePlayerActivity;
import app.dialogs.WaitDialog;
import app.epg.AppHelper;
import app.tasks.DispatchRunnable;
import app.ui.BackgroundTask;
import app.ui.ProfilePreferences;
import web.WebServer;
import app.renvalia.ChangelogStepFragment;
import app.renvalia.DataPolicyStepFragment;
import app.renvalia.DownloadSettingsFragment;
import app.renvalia.FtpSettingsStep;
import app.renvalia.LicensesStepFragment;
import app.renvalia.LogStepFragment;
import app.renvalia.ProfileWizardStepFragment;
import app.renvalia.WebDownloadStep;
import app.renvalia.WelcomeStep;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

public class GuidedStepWizardActivity extends FragmentActivity implements PropertyChangeListener
{
	/**
	 * Replaced in every onCreate; the reference is weak, so a destroyed activity can still be
	 * garbage collected while other code looks it up.
	 */
	public static WeakReference instance;
	/**
	 * Set from the avoidback extra in onCreate; when true, onKeyDown consumes every key that
	 * BasePlayerActivity.isBackKey accepts, so back cannot leave the wizard.
	 */
	public boolean avoidBack = false;

	@Override
	public final void attachBaseContext(final Context newBase)
	{
		// Zoom guided step steps!
		try
		{
			// The base context is wrapped first with the saved language, then with a 1.4 font
			// scale, so every guided step renders enlarged.
			super.attachBaseContext(AppHelper.applyFontScale(AppHelper.updateLanguage(newBase), 1.4f));
		}
		catch (final Exception e)
		{
			AppHelper.logException("Exception in attachBaseContext", e);
		}
	}

	/**
	 * Shows a horizontal progress WaitDialog and hands it to a BackgroundTask run on AppHelper
	 * thread pool 0, which receives this activity in three roles. Any exception while building the
	 * dialog or launching the task is swallowed, and AppHelper.dataLoaded is cleared afterwards in
	 * every case.
	 */
	public final void startDataUpdate()
	{
		try
		{
			final int theme = R.style.Theme_ZenroTec_Leanback_AlertDialog;
			final WaitDialog pd = new WaitDialog(this, theme);
			pd.setTitle(getString(R.string.please_wait));
			pd.setMessage(getString(R.string.starting_dataupdate));
			pd.setIndeterminate(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.show();

			new BackgroundTask(this, this, this, pd, 0).executeOnExecutor(AppHelper.getInstanceFor(this).getThreadPool(0), new String[0]);
		}
		catch (Exception e)
		{
		}
		AppHelper.dataLoaded = false;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = new WeakReference(this);
		setContentView(R.layout.guided_step_activity);

		ProfilePreferences.initInstance(GuidedStepWizardActivity.this);
		AppHelper.getInstanceFor(this).updateLanguage(this);
		// Marks data as loaded while the wizard is open; startDataUpdate clears it again.
		AppHelper.dataLoaded = true;
		// Registers for AppHelper property events such as START_SETUP; onDestroy removes the
		// registration.
		AppHelper.getInstanceFor(this).addUniqueListener(this);

		ProfilePreferences.initInstance(this).putBoolean("v13000", true);
		ProfilePreferences.initInstance(this).putBoolean("v13000", true);

		AppHelper.getInstanceFor(this).hideSystemUi(this);

		// A missing intent or an absent extra leaves avoidBack false.
		if (getIntent() != null && getIntent().getBooleanExtra("avoidback", false))
		{
			avoidBack = true;
		}
		else
		{
			avoidBack = false;
		}

		// The extras are tested in this fixed order and only the first true one picks the root
		// step; for example, an intent with both ftp and log set opens the FTP step. With none
		// set, the welcome step opens.
		if (getIntent() != null && getIntent().getBooleanExtra("profilemode", false))
		{
			AppHelper.dataLoaded = true;

			// Defaults to profile 0 when profileid is absent; both branches make this id the
			// active profile before the step is added.
			final int id = getIntent().getIntExtra("profileid", 0);
			final ProfileWizardStepFragment profileStep = new ProfileWizardStepFragment();

			if (getIntent().getBooleanExtra("new", false))
			{
				AppHelper.log("Creating new profile id " + id, false, false, false);
				ProfilePreferences.initInstance(GuidedStepWizardActivity.this).setActiveProfileId(id);
				// Both flags mark a newly created profile; the edit branch clears both.
				profileStep.isNewProfile = true;
				profileStep.createdNewProfile = true;
			}
			else
			{
				AppHelper.log("Editing profile id " + id, false, false, false);
				ProfilePreferences.initInstance(GuidedStepWizardActivity.this).setActiveProfileId(id);
				profileStep.isNewProfile = false;
				profileStep.createdNewProfile = false;
			}

			GuidedStepSupportFragment.addAsRoot(this, profileStep, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("ftp", false))
		{
			final FtpSettingsStep step = new FtpSettingsStep();
			step.forceCheck = true;

			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("ftp_renvalia", false))
		{
			// "ftp_renvalia" opens the same step with the same settings as "ftp".
			final FtpSettingsStep step = new FtpSettingsStep();
			step.forceCheck = true;

			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("changelog", false))
		{
			final ChangelogStepFragment step = new ChangelogStepFragment();

			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("licenses", false))
		{
			final LicensesStepFragment step = new LicensesStepFragment();

			// The license HTML comes from the licensetext extra and is null when that extra is
			// missing.
			step.htmlContent = getIntent().getStringExtra("licensetext");

			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("datapolicy", false))
		{
			final DataPolicyStepFragment step = new DataPolicyStepFragment();
			step.finishWhenAccepted = true;

			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("directdownload", false))
		{
			final WebDownloadStep step = new WebDownloadStep();
			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("downloadsettings", false))
		{
			final DownloadSettingsFragment step = new DownloadSettingsFragment();
			// The same fragment serves download and upload settings; the upload flag picks the
			// mode, false here and true in the uploadsettings branch.
			step.upload = false;
			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("uploadsettings", false))
		{
			final DownloadSettingsFragment step = new DownloadSettingsFragment();
			step.upload = true;
			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else if (getIntent() != null && getIntent().getBooleanExtra("log", false))
		{
			final LogStepFragment step = new LogStepFragment();
			GuidedStepSupportFragment.addAsRoot(this, step, R.id.lb_guidedstep_host);
		}
		else
		{
			// The default path resets the active profile to 0 before the welcome step.
			ProfilePreferences.initInstance(GuidedStepWizardActivity.this).setActiveProfileId(0);
			final WelcomeStep welcomeFragment = new WelcomeStep();
			GuidedStepSupportFragment.addAsRoot(this, welcomeFragment, R.id.lb_guidedstep_host);
		}
	}

	@Override
	public final void onDestroy()
	{
		// Pairs with the registration in onCreate so AppHelper stops calling propertyChange on a
		// destroyed activity.
		AppHelper.getInstanceFor(this).removeListener(this);
		// Resets the WebServer selection indices to -1 when the wizard closes.
		WebServer.selectedIndex = -1;
		WebServer.selectedSubIndex = -1;

		super.onDestroy();
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// With avoidBack set, back keys are consumed here and never reach the fragments or finish
		// the activity.
		if (avoidBack && BasePlayerActivity.isBackKey(keyCode))
		{
			return true;
		}

		// Manually trigger back event
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Send back event
			AppHelper.getInstanceFor(this).runAsync(null, "BACK_CLICKED");
		}

		// After the BACK_CLICKED event the key still goes to the default handling, so normal back
		// behaviour is kept.
		return super.onKeyDown(keyCode, event);
	}

	// Handle permissions result
	@Override
	public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Check for storage perm result from import
		if (requestCode == 680 && grantResults.length > 0 && grantResults[0] == 0)
		{
			// A grant result of 0 equals PackageManager.PERMISSION_GRANTED, and only then is the
			// import told with TRUE. An empty result array, as on a cancelled request, sends
			// nothing.
			AppHelper.getInstanceFor(this).runAsync(Boolean.TRUE, "PERMISSION_WRITE_RESULT_IMPORT");
		}
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		// Finish once after the setup has been completed
		if (ProfilePreferences.initInstance(GuidedStepWizardActivity.this).getBoolean2("setup_complete", false)
				&& !ProfilePreferences.initInstance(GuidedStepWizardActivity.this).getBoolean2("guidedstep_workaround", false))
		{
			// guidedstep_workaround is stored before finishing, so after this first finish later
			// resumes keep the wizard open even though setup_complete stays true.
			AppHelper.log("GuidedStep onResume workaround", false, false, false);
			ProfilePreferences.initInstance(GuidedStepWizardActivity.this).putBoolean("guidedstep_workaround", true);
			GuidedStepWizardActivity.this.finish();
		}
	}

	@Override
	public final void propertyChange(final PropertyChangeEvent event)
	{
		if ("START_SETUP".equals(event.getPropertyName()))
		{
			// The event's work goes through runOnUiThread, so it runs on the main thread whichever
			// thread fired the event.
			runOnUiThread(new DispatchRunnable(this, 5));
		}
	}
}
