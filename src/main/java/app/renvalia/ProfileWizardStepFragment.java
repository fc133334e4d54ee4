/*
 * Wizard step for naming a profile and choosing its type before server setup. On creation it
 * cancels all queued tasks and registers for AppHelper events. It then builds a name action (1),
 * plus a type action (1000) with three sub-choices unless the active profile is 0. Edits and
 * sub-choice clicks copy the chosen values into action descriptions, because Next reads the name
 * and type back from those descriptions. Next validates the name, rewrites the comma-joined
 * profile_list and profile_keys preferences, stores the name and type, and pushes ServerSetupStep.
 * Cancel and BACK_CLICKED both undo a newly created profile and restart the activity.
 */
package app.renvalia;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.task.TaskManager;
import app.ui.ProfilePreferences;

public class ProfileWizardStepFragment extends BaseGuidedStepFragment implements PropertyChangeListener
{
	/**
	 * When true, cancelling deletes the active profile unless its id is 0, and resets the active
	 * id to 0. The value is also handed to ServerSetupStep as profileEditable.
	 */
	public boolean createdNewProfile = false;
	/**
	 * Switches titles and default values to new-profile mode and makes saving append a list entry
	 * instead of renaming one. It is cleared after the first successful save.
	 */
	public boolean isNewProfile = false;

	public final void cancelAndRestart()
	{
		if (createdNewProfile)
		{
			int activeProfile = ProfilePreferences.initInstance(getActivity()).getActiveProfile();

			if (activeProfile != 0)
			{
				AppHelper.log("Removing new profile " + activeProfile, false, false, false);
				ProfilePreferences.initInstance(getActivity()).deleteProfile(activeProfile);
			}
			ProfilePreferences.initInstance(getActivity()).setActiveProfileId(0);
		}

		// Marks app data as not loaded and posts RESTART_ACTIVITY through AppHelper before this
		// activity finishes.
		AppHelper.dataLoaded = false;
		AppHelper.getInstanceFor(getActivity()).runAsync(null, "RESTART_ACTIVITY");

		getActivity().finish();
	}

	/**
	 * Copies the current choice into a visible description: the edited title for the name action,
	 * or the matching type label onto action 1000 for a type sub-action. Without this, Next would
	 * read stale values.
	 */
	public final void refreshProfileDescriptions(GuidedAction action)
	{
		if (action.getId() == 1L)
		{
			action.setDescription(action.getEditTitle());
			notifyActionChanged(findActionPositionById(1L));
		}
		if (action.getId() == 1001L)
		{
			findActionById(1000L).setDescription(getStringSafe(R.string.profile_external));
			notifyActionChanged(findActionPositionById(1000L));
		}
		if (action.getId() == 1002L)
		{
			findActionById(1000L).setDescription(getStringSafe(R.string.profile_otherreceiver));
			notifyActionChanged(findActionPositionById(1000L));
		}
		if (action.getId() == 1003L)
		{
			findActionById(1000L).setDescription(getStringSafe(R.string.profile_transcoding));
			notifyActionChanged(findActionPositionById(1000L));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Cancels every task TaskManager holds for this activity before the wizard runs.
		TaskManager.getInstanceForActivity(getActivity()).cancelAll();
	}

	@Override
	public void onCreateActions(List actions, Bundle savedInstanceState)
	{
		AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);

		// For a new profile, the stored name is replaced with the external-type label as a
		// suggestion.
		String defaultName = ProfilePreferences.initInstance(getActivity()).getString3("profile_name", getStringSafe(R.string.default_profile));
		if (isNewProfile)
		{
			defaultName = getStringSafe(R.string.profile_type_external);
		}

		actions.add(new GuidedAction.Builder(getContext()).id(1L).title(getStringSafe(R.string.profilname2))
				.description(defaultName).editTitle((String) defaultName)
				.editDescription(getStringSafe(R.string.profilname2)).editable(true).build());

		// The type choice is offered only for a non-zero active profile. Profile 0 is always saved
		// with the type "Default".
		if (ProfilePreferences.initInstance(getActivity()).getActiveProfile() != 0)
		{
			ArrayList<GuidedAction> subActions = new ArrayList<GuidedAction>();

			subActions.add(new GuidedAction.Builder(getContext()).id(1001L).title(getStringSafe(R.string.profile_external)).build());
			subActions.add(new GuidedAction.Builder(getContext()).id(1002L).title(getStringSafe(R.string.profile_otherreceiver)).build());
			subActions.add(new GuidedAction.Builder(getContext()).id(1003L).title(getStringSafe(R.string.profile_transcoding)).build());

			// A missing profile_type counts as "Other". For example, a stored "Transcoding" shows
			// the transcoding label, and "External" falls through to the external label.
			boolean otherReceiver = ProfilePreferences.initInstance(getActivity()).getString3("profile_type", "Other").equalsIgnoreCase("Other");
			boolean transcoding = ProfilePreferences.initInstance(getActivity()).getString3("profile_type", "Other").equalsIgnoreCase("Transcoding");

			// New profiles always start on the external type, whatever is stored.
			if (isNewProfile)
			{
				otherReceiver = false;
				transcoding = false;
			}

			GuidedAction defaultProfileType = new GuidedAction.Builder(getContext())
					.id(1000L).title(getStringSafe(R.string.profile_type))
					.description(otherReceiver ? getStringSafe(R.string.profile_otherreceiver) : transcoding ? getStringSafe(R.string.profile_transcoding) : getStringSafe(R.string.profile_external))
					.subActions(subActions)
					.build();
			actions.add(defaultProfileType);
		}
	}

	@Override
	public void onCreateButtonActions(List actions, Bundle savedInstanceState)
	{
		// Next is added disabled, and the setButtonActions override below re-enables it when the
		// framework installs the button list.
		actions.add(new GuidedAction.Builder(getContext()).id(-7L).hasNext(true).title(getStringSafe(R.string.next)).build());
		((GuidedAction) actions.get(actions.size() - 1)).setEnabled(false);
		actions.add(new GuidedAction.Builder(getContext()).id(-5L).title(getStringSafe(R.string.cancel)).build());
	}

	@Override
	public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
	{
		String title = getStringSafe(R.string.edit_profile_title);
		if (isNewProfile)
		{
			title = getStringSafe(R.string.new_profile);
		}
		String desc = getStringSafe(R.string.wizard_profile);
		return new GuidanceStylist.Guidance(title, desc, null, null);
	}

	@Override
	public GuidanceStylist onCreateGuidanceStylist()
	{
		return new GuidanceStylistByType(4);
	}

	@Override
	public void onDestroy()
	{
		AppHelper.getInstanceFor(getActivity()).removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onGuidedActionClicked(GuidedAction action)
	{
		if (action.getId() == -7L)
		{
			boolean saveProfile = true;
			// The name comes from the description, not the edit title, so it reflects only edits
			// that refreshProfileDescriptions has already copied.
			String profileName = findActionById(1L).getDescription().toString();

			// Blank names are rejected with a dialog, and so are names that already exist for a
			// new profile once commas are stripped. In both cases nothing is saved.
			if (profileName.trim().length() == 0)
			{
				saveProfile = false;
				MessageDialogFragment.showNonCancelable(getActivity(), R.string.profile_empty_title, R.string.profile_empty_msg, R.string.ok);
			}
			else if (isNewProfile && ProfilePreferences.initInstance(getActivity()).getProfileNames().contains(profileName.replace(",", "")))
			{
				MessageDialogFragment.showNonCancelable(getActivity(), R.string.profile_exists_title, R.string.profile_exists_msg, R.string.ok);
				saveProfile = false;
			}

			// The active id is the key appended for a new profile, and the key matched when an
			// existing one is renamed.
			int activeProfile = ProfilePreferences.initInstance(getActivity()).getActiveProfile();

			if (saveProfile)
			{
				if (isNewProfile)
				{
					ArrayList<String> rawProfiles = ProfilePreferences.initInstance(getActivity()).getProfileNames();
					ArrayList<String> rawKeys = ProfilePreferences.initInstance(getActivity()).getProfileIds();
					// Commas are stripped because both lists are stored comma-joined. For example,
					// names [Home] with keys [0], plus "Bed,room" with id 3, are written as
					// "Home,Bedroom" and "0,3".
					rawKeys.add("" + activeProfile);
					rawProfiles.add(profileName.replace(",", ""));

					StringBuilder profileList = new StringBuilder();
					StringBuilder profileKeys = new StringBuilder();

					for (String p : rawProfiles)
					{
						if (profileList.length() == 0)
							profileList = new StringBuilder(p);
						else
						{
							profileList.append(",").append(p);
						}
					}
					for (String p : rawKeys)
					{
						if (profileKeys.length() == 0)
							profileKeys = new StringBuilder(p);
						else
						{
							profileKeys.append(",").append(p);
						}
					}

					SharedPreferences.Editor prefEditor = ProfilePreferences.getInstance().getEditor();
					prefEditor.putString("profile_list", profileList.toString());
					prefEditor.putString("profile_keys", profileKeys.toString());
					// commit writes both lists synchronously before PROFILE_LIST_CHANGED is
					// posted.
					prefEditor.commit();

					AppHelper.log("Profile saved: " + activeProfile + "/" + profileName, false, false, false);

					AppHelper.getInstanceFor(ProfilePreferences.initInstance(getActivity()).context).runAsync(null, "PROFILE_LIST_CHANGED");

					// Clearing the flag means a second Next press renames this entry instead of
					// appending a duplicate.
					isNewProfile = false;
				}
				else
				{
					ArrayList<String> rawProfiles = ProfilePreferences.initInstance(getActivity()).getProfileNames();
					ArrayList<String> rawKeys = ProfilePreferences.initInstance(getActivity()).getProfileIds();

					StringBuilder profileList = new StringBuilder();
					StringBuilder profileKeys = new StringBuilder();

					int i = 0;
					// Renames by index, which relies on the name and key lists being parallel. If
					// no key matches the active id, both lists are written back unchanged.
					for (String k : rawKeys)
					{
						if (k.equals("" + activeProfile))
							rawProfiles.set(i, profileName.replace(",", ""));
						i++;
					}

					for (String p : rawProfiles)
					{
						if (profileList.length() == 0)
							profileList = new StringBuilder(p);
						else
						{
							profileList.append(",").append(p);
						}
					}
					for (String p : rawKeys)
					{
						if (profileKeys.length() == 0)
							profileKeys = new StringBuilder(p);
						else
						{
							profileKeys.append(",").append(p);
						}
					}

					SharedPreferences.Editor prefEditor = ProfilePreferences.getInstance().getEditor();
					prefEditor.putString("profile_list", profileList.toString());
					prefEditor.putString("profile_keys", profileKeys.toString());
					prefEditor.commit();

					AppHelper.log("Profile saved changed: " + activeProfile + "/" + profileName, false, false, false);

					AppHelper.getInstanceFor(ProfilePreferences.initInstance(getActivity()).context).runAsync(null, "PROFILE_LIST_CHANGED");
				}

				ProfilePreferences.initInstance(getActivity()).putString("profile_name", profileName);

				// The type comes from action 1000's description: the external label gives
				// External, the transcoding label gives Transcoding and also turns on
				// transcoding_enabled, and anything else gives Other. It also stays Other when
				// action 1000 is absent.
				String profileType = "Other";
				if (findActionById(1000L) != null && findActionById(1000L).getDescription().equals(getStringSafe(R.string.profile_external)))
				{
					profileType = "External";
				}
				else if (findActionById(1000L) != null && findActionById(1000L).getDescription().equals(getStringSafe(R.string.profile_transcoding)))
				{
					profileType = "Transcoding";
					ProfilePreferences.initInstance(getActivity()).putBoolean("transcoding_enabled", true);
				}

				// Profile 0 overrides any choice with Default.
				if (activeProfile == 0)
					profileType = "Default";
				ProfilePreferences.initInstance(getActivity()).putString("profile_type", profileType);

				ServerSetupStep ss = new ServerSetupStep();
				ss.profileMode = true;
				ss.profileEditable = createdNewProfile;
				// ServerSetupStep runs in profile mode, and its editability mirrors whether this
				// wizard created the profile.
				GuidedStepSupportFragment.add(getFragmentManager(), ss, R.id.lb_guidedstep_host);

				// Removed here as well as in onDestroy, so a later BACK_CLICKED no longer cancels
				// this profile after moving on to server setup.
				AppHelper.getInstanceFor(getActivity()).removeListener(this);
			}

		}
		else if (action.getId() == -5L)
		{
			cancelAndRestart();
		}
	}

	@Override
	public void onGuidedActionEditCanceled(GuidedAction action)
	{
		super.onGuidedActionEditCanceled(action);
		refreshProfileDescriptions(action);
	}

	@Override
	public long onGuidedActionEditedAndProceed(GuidedAction action)
	{
		refreshProfileDescriptions(action);
		// -2 is GuidedAction.ACTION_ID_NEXT, so focus moves to the next action after an edit.
		return -2L;
	}

	@Override
	public boolean onSubGuidedActionClicked(GuidedAction action)
	{
		// For a new profile, picking a type also puts that type's label into the name field as a
		// suggestion. The external choice uses profile_type_external rather than profile_external.
		if (action.getId() == 1002L && isNewProfile)
		{
			findActionById(1L).setDescription(getStringSafe(R.string.profile_otherreceiver));
			findActionById(1L).setEditTitle(getStringSafe(R.string.profile_otherreceiver));
			notifyActionChanged(findActionPositionById(1L));
		}
		if (action.getId() == 1001L && isNewProfile)
		{
			findActionById(1L).setDescription(getStringSafe(R.string.profile_type_external));
			findActionById(1L).setEditTitle(getStringSafe(R.string.profile_type_external));
			notifyActionChanged(findActionPositionById(1L));
		}
		if (action.getId() == 1003L && isNewProfile)
		{
			findActionById(1L).setDescription(getStringSafe(R.string.profile_transcoding));
			findActionById(1L).setEditTitle(getStringSafe(R.string.profile_transcoding));
			notifyActionChanged(findActionPositionById(1L));
		}

		// Afterwards the type label is copied onto action 1000.
		refreshProfileDescriptions(action);

		return super.onSubGuidedActionClicked(action);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// A back press reported through AppHelper is treated exactly like the Cancel button.
		if ("BACK_CLICKED".equals(event.getPropertyName()))
		{
			cancelAndRestart();
		}
	}

	@Override
	public void setButtonActions(List actions)
	{
		// The parent stores the list first, so the -7 lookup can find the Next button and enable
		// it, and the notify call makes its row redraw.
		super.setButtonActions(actions);
		if (findButtonActionById(-7L) != null)
		{
			findButtonActionById(-7L).setEnabled(true);
			notifyButtonActionChanged(findButtonActionPositionById(-7L));
		}
	}
}
