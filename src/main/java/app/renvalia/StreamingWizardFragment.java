/*
 * Builds a leanback guided step that edits the streaming host, service port, movie port, HTTPS and
 * login flags, and stream credentials. Each field is prefilled from the stream keys in
 * ProfilePreferences, falling back to the internal keys. Edits pass through refreshAction, which
 * copies the typed text into the description and re-checks isInputValid to toggle the continue
 * button. On continue, the host is normalised, every value is written back to preferences, and a
 * connection check runs, going first through the HTTPS notice when HTTPS is checked. Choosing the
 * transcoding sub-action pushes a TranscodingStepFragment that carries editMode as its saveMode.
 */
package app.renvalia;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.n_2;
import android.text.InputType;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import app.dialog.callbacks.MessageDialogFragment;

import app.epg.AppHelper;

import app.channels.MovieLoadTask;

import app.tasks.ChoiceListener;

import app.ui.ProfilePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings wizard step for streaming: host, ports, optional HTTPS and stream authentication.
 */
public class StreamingWizardFragment extends BaseGuidedStepFragment {

	/**
	 * When true, the continue button reads Save and has no next arrow; the value is also passed to
	 * the transcoding step as saveMode.
	 */
	public boolean editMode = false;
	public boolean otherProfile = false;
	/**
	 * Makes the HTTPS notice appear at most once per fragment instance.
	 */
	public boolean httpsPromptShown = false;

	/**
	 * Demo mode gives "443", otherwise "8001"; this is used only when no service port is stored.
	 */
	public final String getDefaultPort() {
		String p = "8001";
		if (AppHelper.getInstanceFor(getActivity()).isDemoMode())
			p = "443";
		return p;
	}

	/**
	 * Shows a progress dialog and runs MovieLoadTask on the executor from getThreadPool(1),
	 * passing this fragment twice plus the dialog.
	 */
	public final void checkConnection() {
		ProgressDialog progressDialog = AppHelper.getInstanceFor(getContext()).showProgressDialog(R.string.check_connection, R.style.Theme_ZenroTec_Leanback_AlertDialog, getActivity());
		MovieLoadTask movieLoadTask = new MovieLoadTask(this, this, progressDialog);
		movieLoadTask.executeOnExecutor(AppHelper.getInstanceFor(getActivity()).getThreadPool(1));
	}

	/**
	 * The form is valid when the host (3), service port (4) and movie port (9) actions exist and
	 * each has a non-empty edit title or description. Example: a host with empty edit title and
	 * empty description makes it false.
	 */
	public final boolean isInputValid() {
		return findActionById(3) != null && findActionById(4) != null &&
			findActionById(9) != null &&
			(((findActionById(3).getEditTitle().length() > 0) || (findActionById(3).getDescription().length() > 0)) &&
			((findActionById(4).getDescription().length() > 0) || (findActionById(4).getEditTitle().length() > 0)) &&
			((findActionById(9).getDescription().length() > 0) || (findActionById(9).getEditTitle().length() > 0)));
	}

	/**
	 * On the first call only the dialog is shown, and the flag goes to its listener. Later calls
	 * skip the dialog and call checkConnection directly when the flag is set, otherwise they do
	 * nothing.
	 */
	public final void confirmHttps(final boolean runConnectionTest) {
		if (!this.httpsPromptShown) {
			this.httpsPromptShown = true;
			MessageDialogFragment.showWithCancelable(getActivity(), R.string.https_title, R.string.https_msg, R.string.ok, null, true, new ChoiceListener(3, this, runConnectionTest));
		} else if (runConnectionTest) {
			checkConnection();
		}
	}

	/**
	 * The null check makes this a no-op when no continue button exists.
	 */
	public final void setSaveEnabled(boolean enabled) {
		if (findButtonActionById(GuidedAction.ACTION_ID_CONTINUE) != null) {
			findButtonActionById(GuidedAction.ACTION_ID_CONTINUE).setEnabled(enabled);
			notifyButtonActionChanged(findButtonActionPositionById(GuidedAction.ACTION_ID_CONTINUE));
		}
	}

	/**
	 * The edit title is copied into the description because the continue handler reads
	 * descriptions, so an edit is saved only after this runs. The three required fields also
	 * re-check validity, while the user field (6) leaves the button alone.
	 */
	public final void refreshAction(GuidedAction action) {

		if (action.getId() == 3) {
			setSaveEnabled(isInputValid());

			action.setDescription(action.getEditTitle());
			notifyActionChanged(findActionPositionById(3));
		} else if (action.getId() == 4) {
			setSaveEnabled(isInputValid());

			action.setDescription(action.getEditTitle());
			notifyActionChanged(findActionPositionById(4));
		} else if (action.getId() == 9) {
			setSaveEnabled(isInputValid());

			action.setDescription(action.getEditTitle());
			notifyActionChanged(findActionPositionById(9));
		} else if (action.getId() == 6) {
			action.setDescription(action.getEditTitle());
			notifyActionChanged(findActionPositionById(6));
		}
	}

	/**
	 * User (6) and password (5) are toggled together; a negative position means the action is
	 * absent, and it is skipped.
	 */
	public final void setAuthFieldsEnabled(boolean enabled) {
		if (findActionPositionById(6) >= 0) {
			findActionById(6).setEnabled(enabled);
			notifyActionChanged(findActionPositionById(6));
		}

		if (findActionPositionById(5) >= 0) {
			findActionById(5).setEnabled(enabled);
			notifyActionChanged(findActionPositionById(5));
		}
	}

	@Override
	public void onCreateActions(@NonNull List<GuidedAction> actions,
			Bundle savedInstanceState) {
		// Only sub-action 2000 is handled, in onSubGuidedActionClicked.
		List<GuidedAction> subActions = new ArrayList<GuidedAction>();
		subActions.add((new GuidedAction.Builder(getContext())).id(1000).title(getStringSafe(R.string.streaming)).build());
		subActions.add((new GuidedAction.Builder(getContext())).id(2000).title(getStringSafe(R.string.transcoding)).build());

		actions.add((new GuidedAction.Builder(getContext())).id(10).title(getStringSafe(R.string.streaming_type)).description(getStringSafe(R.string.streaming)).subActions(subActions).build());

		// The host is the stored streaming host, else the internal host, else empty.
		actions.add((new GuidedAction.Builder(getContext())).id(3).title(getStringSafe(R.string.server2)).description(ProfilePreferences.initInstance(getContext()).getString3("edittext_host_streaming", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", ""))).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_host_streaming", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", ""))).editable(true).editDescription(getStringSafe(R.string.hostname_or_ip_address)).build());

		actions.add((new GuidedAction.Builder(getContext())).id(4).title(getStringSafe(R.string.port_service2)).description(ProfilePreferences.initInstance(getContext()).getString3("edittext_port_streaming_service", getDefaultPort())).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_port_streaming_service", getDefaultPort())).editable(true).editDescription(getStringSafe(R.string.port_service2_desc)).editInputType(InputType.TYPE_CLASS_NUMBER).build());
		// The movie port falls back to the internal port and then "80", which the HTTPS toggle
		// swaps with "443".
		actions.add((new GuidedAction.Builder(getContext())).id(9).title(getStringSafe(R.string.port_movies2)).description(ProfilePreferences.initInstance(getContext()).getString3("edittext_port_streaming_movie", ProfilePreferences.initInstance(getActivity()).getString3("edittext_port_internal", "80"))).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_port_streaming_movie", ProfilePreferences.initInstance(getActivity()).getString3("edittext_port_internal", "80"))).editable(true).editDescription(getStringSafe(R.string.port_movies2_desc)).editInputType(InputType.TYPE_CLASS_NUMBER).build());

		actions.add((new GuidedAction.Builder(getContext())).id(7).checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked(ProfilePreferences.initInstance(getContext()).getBoolean2("check_https_stream", ProfilePreferences.initInstance(getActivity()).getBoolean2("check_https_internal", false))).title(getStringSafe(R.string.streaming_https)).build());
		actions.add((new GuidedAction.Builder(getContext())).id(8).checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).checked(ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_stream", ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_internal", false))).title(getStringSafe(R.string.login_needed_stream)).build());

		// User and password start disabled; setButtonActions enables them from the stored login
		// flag.
		actions.add((new GuidedAction.Builder(getContext())).id(6).title(getStringSafe(R.string.user2)).description(ProfilePreferences.initInstance(getContext()).getString3("edittext_user_stream", ProfilePreferences.initInstance(getContext()).getString3("edittext_user_internal", "root"))).editDescription(getStringSafe(R.string.user2)).editable(true).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_user_stream", ProfilePreferences.initInstance(getContext()).getString3("edittext_user_internal", "root"))).enabled(false).build());
		// The description is a fixed mask so the list never shows the password; continue reads the
		// password from the edit title.
		actions.add((new GuidedAction.Builder(getContext())).id(5).title(getStringSafe(R.string.password2)).description("●●●●●").editDescription(getStringSafe(R.string.password2)).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_password_stream", ProfilePreferences.initInstance(getContext()).getString3("edittext_password_internal", ""))).editable(true).enabled(false).editInputType(129).build());
	}

	@Override
	public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
		actions.add((new GuidedAction.Builder(getContext())).id(GuidedAction.ACTION_ID_CONTINUE).hasNext(!editMode).title(getStringSafe(editMode ? R.string.save : R.string.next)).build());
		// The continue button starts disabled and is re-evaluated in setButtonActions and on each
		// required-field edit.
		actions.get(actions.size() - 1).setEnabled(false);
		actions.add((new GuidedAction.Builder(getContext())).id(GuidedAction.ACTION_ID_CANCEL).title(getStringSafe(R.string.back)).build());

		// Warn if the configured streaming address differs from the internal one
		String streamingHost = ProfilePreferences.initInstance(getContext()).getString3("edittext_host_streaming", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", ""));
		String internalHost = ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", "");
		// Stored values are compared, so an unset streaming host falls back to the internal one
		// and no dialog appears.
		if (!streamingHost.equals(internalHost))
			MessageDialogFragment.showWithCancelable(getActivity(), R.string.streaming_host_differs_title, R.string.streaming_host_differs_msg, R.string.yes, R.string.no, true, new n_2(this, internalHost, 27));
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
		String title = getStringSafe(R.string.streaming);
		String description = getStringSafe(R.string.wizard_streaming);
		String breadcrumb = null;
		Drawable icon = null;
		return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action) {
		if (action.getId() == GuidedAction.ACTION_ID_CONTINUE) {
			// Spaces are stripped from described values; the password is read unchanged from its
			// edit title.
			String streamingHost = findActionById(3).getDescription().toString().replace(" ", "");
			String streamingPortService = findActionById(4).getDescription().toString().replace(" ", "");
			String streamingPortMovie = findActionById(9).getDescription().toString().replace(" ", "");

			String user = findActionById(6).getDescription().toString().replace(" ", "");
			String password = findActionById(5).getEditTitle().toString();

			boolean useHTTPS = findActionById(7).isChecked();
			boolean useStreamLogin = findActionById(8).isChecked();

			if (streamingHost.contains("http://") || streamingHost.contains("https://") || streamingHost.contains("ftp://"))
				streamingHost = streamingHost.replace("http://", "").replace("https://", "").replace("ftp://", "").trim();
			if (!(streamingHost.contains("[") && streamingHost.contains("]")) && streamingHost.contains(":"))
				streamingHost = streamingHost.substring(0, streamingHost.indexOf(":"));

			ProfilePreferences.initInstance(getActivity()).putString("edittext_host_streaming", streamingHost.trim());

			ProfilePreferences.initInstance(getActivity()).putString("edittext_port_streaming_service", streamingPortService.trim());
			ProfilePreferences.initInstance(getActivity()).putString("edittext_port_streaming_movie", streamingPortMovie.trim());

			// Credentials are written only when login is checked, so unchecking keeps the
			// previously stored ones.
			if (useStreamLogin) {
				ProfilePreferences.initInstance(getActivity()).putString("edittext_user_stream", user);
				ProfilePreferences.initInstance(getActivity()).putString("edittext_password_stream", password);
			}
			ProfilePreferences.initInstance(getActivity()).putBoolean("check_useauthentication_stream", useStreamLogin);
			ProfilePreferences.initInstance(getActivity()).putBoolean("check_https_stream", useHTTPS);

			// Saving this form always switches transcoding off.
			ProfilePreferences.initInstance(getActivity()).putBoolean("transcoding_enabled", false);

			// Test the connection after saving
			boolean checkConnection = true;
			// With HTTPS, the check runs through confirmHttps(true), which shows the notice first
			// if it has not appeared yet.
			if (useHTTPS) {
				confirmHttps(true);
				checkConnection = false;
			}
			if (checkConnection) {
				checkConnection();
			}
		} else if (action.getId() == GuidedAction.ACTION_ID_CANCEL) {
			getFragmentManager().popBackStack();
		} else if (action.getId() == 8) {
			setAuthFieldsEnabled(action.isChecked());
		} else if (action.getId() == 7) {
			// HTTPS toggled: adjust the default port of the movie port field
			if (findActionPositionById(9) >= 0) {
				// Only the defaults are swapped; a custom port such as 8080 is left untouched.
				if (action.isChecked() && findActionById(9).getDescription().toString().equals("80")) {
					findActionById(9).setDescription("443");
					findActionById(9).setEditTitle("443");
				} else if (!action.isChecked() && findActionById(9).getDescription().toString().equals("443")) {
					findActionById(9).setDescription("80");
					findActionById(9).setEditTitle("80");
				}
				notifyActionChanged(findActionPositionById(9));
			}
			// Checking HTTPS shows the notice without starting a check.
			if (action.isChecked())
				confirmHttps(false);
		}

	}

	@Override
	public void onGuidedActionEditCanceled(GuidedAction action) {
		super.onGuidedActionEditCanceled(action);
		// A cancelled edit still refreshes, so the description and button state match the edit
		// title.
		refreshAction(action);
	}

	@Override
	public long onGuidedActionEditedAndProceed(GuidedAction action) {
		refreshAction(action);
		// Focus moves on to the next action after an edit.
		return GuidedAction.ACTION_ID_NEXT;
	}

	@Override
	public boolean onSubGuidedActionClicked(GuidedAction action) {
		if (action.getId() == 2000) {
			TranscodingStepFragment fragment = new TranscodingStepFragment();
			// The transcoding step receives editMode as saveMode, and ConnectionTestTask uses it
			// to choose between restarting and continuing the wizard.
			fragment.saveMode = editMode;
			GuidedStepSupportFragment.add(getFragmentManager(), fragment, R.id.lb_guidedstep_host);
		}

		return super.onSubGuidedActionClicked(action);
	}

	@Override
	public void setButtonActions(List<GuidedAction> actions) {
		// The continue button is enabled here from the stored host alone, not from isInputValid,
		// and the auth fields follow the stored login flag.
		super.setButtonActions(actions);
		// Re-evaluate the save button and the auth fields
		setSaveEnabled(ProfilePreferences.initInstance(getContext()).getString3("edittext_host_streaming", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", "")).length() > 0);
		setAuthFieldsEnabled(ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_stream", ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_internal", false)));
	}
}
