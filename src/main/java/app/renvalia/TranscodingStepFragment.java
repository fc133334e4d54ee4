/*
 * Builds a Leanback guided step that collects transcoding settings: the server host and port, the
 * transcoding type, optional framerate, bitrate, resolution and codec, and an optional login.
 * onCreateActions fills each row from ProfilePreferences, falling back to the internal host and
 * login keys. setButtonActions then applies the enabled states for the forward button and the two
 * optional row groups from those same preferences. Picking a sub-action or finishing an edit
 * writes the chosen text into the row's description, which serves as the working value. Pressing
 * the forward button reads the descriptions back, stores them, and starts a ConnectionTestTask
 * behind a progress dialog.
 */
package app.renvalia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.ui.ProfilePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level rows use small ids: 3 host, 4 port, 5 password, 6 user, 8 login checkbox, 9 type, 10
 * streaming type, 11 to 13 and 15 parameters, and 14 parameters checkbox. Buttons use -7 and -5.
 * Sub-actions use blocks starting at 1000, 2000, 3000 and so on, so onSubGuidedActionClicked can
 * tell them apart by id range.
 */
public class TranscodingStepFragment extends BaseGuidedStepFragment
{
    /**
     * When true, the forward button reads Save and shows no next-step arrow. The value is also
     * passed on as editMode to the streaming wizard.
     */
    public boolean saveMode;
    public boolean wizardStarted;

    /**
     * True only when both the host and port rows exist and the host has text in its edit title or
     * its description. The port's content is not checked, so an empty port still passes.
     */
    public final boolean isHostConfigured()
    {
        return (findActionById(3) != null && findActionById(4) != null && (findActionById(3).getEditTitle().length() > 0
                || findActionById(3).getDescription().length() > 0));
    }

    /**
     * Button -7 is looked up by id on each call, so nothing happens before the buttons are set.
     * notifyButtonActionChanged is needed for the list to redraw the new enabled state.
     */
    public final void setNextButtonEnabled(boolean enabled)
    {
        if (findButtonActionById(-7) != null)
        {
            findButtonActionById(-7).setEnabled(enabled);
            notifyButtonActionChanged(findButtonActionPositionById(-7));
        }
    }

    /**
     * Copies the typed edit title into the description, which the rest of the class treats as the
     * row's value. Host and port edits also re-evaluate the forward button. Password row 5 has no
     * branch here, so its description keeps the mask.
     */
    public final void refreshEditedAction(GuidedAction action)
    {
        if (action.getId() == 3)
        {
            action.setDescription(action.getEditTitle());
            setNextButtonEnabled(isHostConfigured());
            notifyActionChanged(findActionPositionById(3));
        }
        else if (action.getId() == 4)
        {
            action.setDescription(action.getEditTitle());
            setNextButtonEnabled(isHostConfigured());
            notifyActionChanged(findActionPositionById(4));
        }
        else if (action.getId() == 6)
        {
            action.setDescription(action.getEditTitle());
            notifyActionChanged(findActionPositionById(6));
        }
    }

    /**
     * Enables or disables the user and password rows together. The position check skips a row that
     * is not in the list, which keeps findActionById from returning null.
     */
    public final void setAuthActionsEnabled(boolean enabled)
    {
        if (findActionPositionById(6) >= 0)
        {
            findActionById(6).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(6));
        }
        if (findActionPositionById(5) >= 0)
        {
            findActionById(5).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(5));
        }
    }

    /**
     * Toggles the framerate, bitrate, resolution and codec rows as one group. onCreateActions
     * builds all four disabled, so they only become usable through this method.
     */
    public final void setParamsActionsEnabled(boolean enabled)
    {
        if (findActionPositionById(11) >= 0)
        {
            findActionById(11).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(11));
        }
        if (findActionPositionById(12) >= 0)
        {
            findActionById(12).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(12));
        }
        if (findActionPositionById(13) >= 0)
        {
            findActionById(13).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(13));
        }
        if (findActionPositionById(15) >= 0)
        {
            findActionById(15).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(15));
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
    {
        // The warning appears only the first time. The flag is stored before the dialog is shown,
        // so the dialog does not come back on later visits even if this one is left open.
        if (!ProfilePreferences.initInstance(getContext()).getBoolean2("transcoding_hint", false))
        {
            ProfilePreferences.initInstance(getContext()).putBoolean("transcoding_hint", true);
            MessageDialogFragment.showNonCancelable(getActivity(), R.string.transcoding_warning_title,
                    R.string.transcoding_warning_msg, R.string.close);
        }

        // Sub-action 1000 opens the streaming wizard in onSubGuidedActionClicked. Sub-action 2000
        // has no branch of its own there, so picking it leaves this step as it is.
        List<GuidedAction> subActions = new ArrayList<>();
        subActions.add(new GuidedAction.Builder(getContext()).
                id(2000).title(getStringSafe(R.string.transcoding)).build());
        subActions.add(new GuidedAction.Builder(getContext()).
                id(1000).title(getStringSafe(R.string.streaming)).build());

        actions.add(new GuidedAction.Builder(getContext())
                .id(10)
                .title(getStringSafe(R.string.streaming_type))
                .description(getStringSafe(R.string.transcoding))
                .subActions(subActions)
                .build());

        // Type sub-actions get ids counting up from 3000 in array order, so an id minus 3000 is
        // the label's index, which is later used to pick a default port.
        subActions = new ArrayList<>();
        String[] typeNames = getStringArraySafe(R.array.pref_transcoding_type_label);
        int idx = 3000;
        for (String bName : typeNames)
        {
            subActions.add(new GuidedAction.Builder(getContext()).
                    id(idx++).title(bName).build());
        }

        // The stored int is used directly as an index into the type labels. The save path stores
        // the index it finds by matching the shown label against the same array.
        int lastIndex = ProfilePreferences.initInstance(getContext()).getInt2(0, "transcoding_type");

        actions.add(new GuidedAction.Builder(getContext())
                .id(9)
                .title(getStringSafe(R.string.transcoding_type))
                .description(typeNames[lastIndex])
                .subActions(subActions)
                .build());

        // Shows edittext_host_streaming, falling back to edittext_host_internal and then to an
        // empty string. The same value goes into both the description and the edit title, so the
        // two start out equal.
        actions.add(new GuidedAction.Builder(getContext())
                .id(3)
                .title(getStringSafe(R.string.server2))
                .description(ProfilePreferences.initInstance(getContext()).getString3("edittext_host_streaming",
                        ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", "")))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_host_streaming",
                        ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", "")))
                .editDescription(getStringSafe(R.string.hostname_or_ip_address))
                .editable(true)
                .build());

        // The port row defaults to "8002" and opens a numeric keyboard. Its description is what
        // the save path reads.
        actions.add(new GuidedAction.Builder(getContext())
                .id(4)
                .title(getStringSafe(R.string.transcoding_port))
                .description(ProfilePreferences.initInstance(getContext()).getString3("port_transcoding", "8002"))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("port_transcoding", "8002"))
                .editDescription(getStringSafe(R.string.transcoding_port_desc))
                .editable(true)
                .editInputType(InputType.TYPE_CLASS_NUMBER)
                .build());

        // Checkbox 14 switches rows 11, 12, 13 and 15 on and off through setParamsActionsEnabled.
        actions.add(new GuidedAction.Builder(getContext())
                .id(14)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(ProfilePreferences.initInstance(getContext()).getBoolean2("transcoding_params_enabled", false))
                .title(getStringSafe(R.string.transcoding_params))
                .build());

        subActions = new ArrayList<>();
        String[] values = getStringArraySafe(R.array.pref_transcoding_framerate_label);
        idx = 4000;
        for (String bName : values)
        {
            subActions.add(new GuidedAction.Builder(getContext()).
                    id(idx++).title(bName).build());
        }

        // The stored code is a value from pref_transcoding_framerate_value, not a label. The loop
        // below finds its index n and shows labels[n], relying on the two arrays being in the same
        // order.
        String savedValue = ProfilePreferences.initInstance(getContext()).getString3("transcoding_framerate", "29970");
        GuidedAction.Builder builder = new GuidedAction.Builder(getContext())
                .id(11)
                .title(getStringSafe(R.string.transcoding_framerate));

        // Map the stored value to its display label
        String[] labels = getStringArraySafe(R.array.pref_transcoding_framerate_label);
        String[] codes = getStringArraySafe(R.array.pref_transcoding_framerate_value);
        // Stays empty when no code equals the saved value, and the row then shows an empty
        // description.
        String label = "";
        for (int n = 0; n < codes.length; n++)
        {
            if (codes[n].equals(savedValue))
            {
                label = labels[n];
                break;
            }
        }

        // Built disabled. setButtonActions enables the row when transcoding_params_enabled is
        // stored as true.
        actions.add(builder
                .description(label)
                .subActions(subActions)
                .enabled(false)
                .build());

        subActions = new ArrayList<>();
        values = getStringArraySafe(R.array.pref_transcoding_bitrate_label);
        idx = 5000;
        for (String bName : values)
        {
            subActions.add(new GuidedAction.Builder(getContext()).
                    id(idx++).title(bName).build());
        }

        // Same code-to-label lookup as the framerate row, using the bitrate arrays and the default
        // code "500000".
        savedValue = ProfilePreferences.initInstance(getContext()).getString3("transcoding_bitrate", "500000");
        builder = new GuidedAction.Builder(getContext())
                .id(12)
                .title(getStringSafe(R.string.transcoding_bitrate));

        labels = getStringArraySafe(R.array.pref_transcoding_bitrate_label);
        codes = getStringArraySafe(R.array.pref_transcoding_bitrate_value);
        label = "";
        for (int n = 0; n < codes.length; n++)
        {
            if (codes[n].equals(savedValue))
            {
                label = labels[n];
                break;
            }
        }

        actions.add(builder
                .description(label)
                .subActions(subActions)
                .enabled(false)
                .build());

        subActions = new ArrayList<>();
        values = getStringArraySafe(R.array.pref_transcoding_resolution);
        // Resolution and codec are stored as their displayed text, so the saved string is shown
        // directly with no label lookup.
        savedValue = ProfilePreferences.initInstance(getContext()).getString3("transcoding_resolution", "1280x720");
        idx = 6000;
        for (String bName : values)
        {
            subActions.add(new GuidedAction.Builder(getContext()).
                    id(idx++).title(bName).build());
        }
        actions.add(new GuidedAction.Builder(getContext())
                .id(13)
                .title(getStringSafe(R.string.transcoding_resolution))
                .description(savedValue)
                .subActions(subActions)
                .enabled(false)
                .build());

        subActions = new ArrayList<>();
        values = getStringArraySafe(R.array.pref_transcoding_codec);
        savedValue = ProfilePreferences.initInstance(getContext()).getString3("transcoding_codec", "h264");
        idx = 7000;
        for (String bName : values)
        {
            subActions.add(new GuidedAction.Builder(getContext()).
                    id(idx++).title(bName).build());
        }
        actions.add(new GuidedAction.Builder(getContext())
                .id(15)
                .title(getStringSafe(R.string.transcoding_codec))
                .description(savedValue)
                .subActions(subActions)
                .enabled(false)
                .build());

        // When no transcode-specific login flag is stored, the checkbox falls back to the internal
        // login flag and then to false.
        actions.add(new GuidedAction.Builder(getContext())
                .id(8)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_transcode",
                        ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_internal", false)))
                .title(getStringSafe(R.string.login_needed_transcode))
                .build());

        // The user falls back from edittext_user_transcode to edittext_user_internal and then to
        // "root".
        actions.add(new GuidedAction.Builder(getContext())
                .id(6)
                .title(getStringSafe(R.string.user2))
                .description(ProfilePreferences.initInstance(getContext()).getString3("edittext_user_transcode",
                        ProfilePreferences.initInstance(getContext()).getString3("edittext_user_internal", "root")))
                .editDescription(getStringSafe(R.string.user2))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_user_transcode",
                        ProfilePreferences.initInstance(getContext()).getString3("edittext_user_internal", "root")))
                .editable(true)
                .enabled(false)
                .build());

        // The description is always the fixed mask. The real password lives only in the edit
        // title, which is what the save path reads.
        actions.add(new GuidedAction.Builder(getContext())
                .id(5)
                .title(getStringSafe(R.string.password2))
                .description("●●●●●")
                .editDescription(getStringSafe(R.string.password2))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_password_transcode",
                        ProfilePreferences.initInstance(getContext()).getString3("edittext_password_internal", "")))
                .editInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT)
                .editable(true)
                .enabled(false)
                .build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState)
    {
        // Forward button -7 starts disabled. setButtonActions turns it on if a host is already
        // stored, and host or port edits update it through isHostConfigured.
        actions.add(new GuidedAction.Builder(getContext())
                .id(-7)
                .hasNext(!saveMode)
                .title(getStringSafe(saveMode ? R.string.save : R.string.next))
                .build());
        actions.get(actions.size() - 1).setEnabled(false);

        // Button -5 pops this step off the back stack without storing anything.
        actions.add(new GuidedAction.Builder(getContext())
                .id(-5)
                .title(getStringSafe(R.string.back))
                .build());
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState)
    {
        String title = getStringSafe(R.string.transcoding);
        String description = getStringSafe(R.string.wizard_transcoding);
        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action)
    {
        if (action.getId() == -7)
        {
            // This flag and every value below are written to preferences before the connection
            // test is started.
            ProfilePreferences.initInstance(getActivity()).putBoolean("transcoding_enabled", true);
            // Host, user and port are read from their descriptions with all spaces removed. The
            // password is read from its edit title unchanged, because its description only holds
            // the mask.
            String host = findActionById(3).getDescription().toString().replace(" ", "");
            String user = findActionById(6).getDescription().toString().replace(" ", "");
            String password = findActionById(5).getEditTitle().toString();
            boolean useauth = findActionById(8).isChecked();
            String port = findActionById(4).getDescription().toString().replace(" ", "");
            int ct = 0;
            // Counts up to the index of the type label shown in row 9. If no label matches, ct
            // ends equal to the array length.
            String[] typeNames = getStringArraySafe(R.array.pref_transcoding_type_label);
            for (String bName : typeNames)
            {
                if (bName.equals(findActionById(9).getDescription().toString()))
                    break;

                ct++;
            }

            if (host.contains("http://") || host.contains("https://") || host.contains("ftp://"))
            {
                host = host.replace("http://", "").replace("https://", "").replace("ftp://", "")
                        .trim();
            }
            if (!(host.contains("[") && host.contains("]")) && host.contains(":"))
            {
                host = host.substring(0, host.indexOf(":"));
            }

            ProfilePreferences.initInstance(getActivity()).putString("edittext_host_streaming", host.trim());
            ProfilePreferences.initInstance(getActivity()).putString("port_transcoding", port.trim());

            // User and password are written only when login is checked. Otherwise the previously
            // stored credentials stay in place, while the flag below records false.
            if (useauth)
            {
                ProfilePreferences.initInstance(getActivity()).putString("edittext_user_transcode", user);
                ProfilePreferences.initInstance(getActivity()).putString("edittext_password_transcode", password);
            }

            ProfilePreferences.initInstance(getActivity()).putBoolean("check_useauthentication_transcode", useauth);
            // The same index is stored twice: as a string under transcoding_behaviour and as an
            // int under transcoding_type, which onCreateActions reads back to pick the shown
            // label.
            ProfilePreferences.initInstance(getActivity()).putString("transcoding_behaviour", ct + "");
            ProfilePreferences.initInstance(getContext()).putInt(ct, "transcoding_type");

            boolean paramsEnabled = findActionById(14).isChecked();
            ProfilePreferences.getInstance().putBoolean("transcoding_params_enabled", paramsEnabled);
            // Parameter values are written only while checkbox 14 is on. When it is off, the
            // values stored earlier remain.
            if (paramsEnabled)
            {
                // Map the selected labels back to their stored values
                ProfilePreferences prefs = ProfilePreferences.initInstance(getActivity());
                // Reverses the lookup in onCreateActions: the shown label at index n is mapped to
                // codes[n]. If no label matches, an empty code is stored.
                String selected = findActionById(11).getDescription().toString();
                String[] labels = getStringArraySafe(R.array.pref_transcoding_framerate_label);
                String[] codes = getStringArraySafe(R.array.pref_transcoding_framerate_value);
                String code = "";
                for (int n = 0; n < labels.length; n++)
                {
                    if (labels[n].equals(selected))
                    {
                        code = codes[n];
                        break;
                    }
                }
                prefs.putString("transcoding_framerate", code);

                prefs = ProfilePreferences.initInstance(getActivity());
                selected = findActionById(12).getDescription().toString();
                labels = getStringArraySafe(R.array.pref_transcoding_bitrate_label);
                codes = getStringArraySafe(R.array.pref_transcoding_bitrate_value);
                code = "";
                for (int n = 0; n < labels.length; n++)
                {
                    if (labels[n].equals(selected))
                    {
                        code = codes[n];
                        break;
                    }
                }
                prefs.putString("transcoding_bitrate", code);

                // Resolution and codec are stored exactly as shown in their rows, matching the way
                // onCreateActions displays them.
                ProfilePreferences.initInstance(getActivity()).putString("transcoding_resolution", findActionById(13).getDescription().toString());
                ProfilePreferences.initInstance(getActivity()).putString("transcoding_codec", findActionById(15).getDescription().toString());
            }

            // The progress dialog is handed to the task, which runs on the executor from
            // getThreadPool(1). This fragment is passed in two of its argument positions.
            ProgressDialog progress = AppHelper.getInstanceFor(getContext()).showProgressDialog(R.string.check_connection,
                    R.style.Theme_ZenroTec_Leanback_AlertDialog, getActivity());
            new ConnectionTestTask(this, this, progress).executeOnExecutor(AppHelper.getInstanceFor(getActivity()).getThreadPool(1));
        }
        else if (action.getId() == -5)
        {
            getFragmentManager().popBackStack();
        }
        else if (action.getId() == 8)
        {
            // The user and password rows follow the login checkbox's isChecked value at the time
            // of the click.
            setAuthActionsEnabled(action.isChecked());
        }
        else if (action.getId() == 14)
        {
            // The four parameter rows follow checkbox 14's isChecked value at the time of the
            // click.
            setParamsActionsEnabled(action.isChecked());
        }
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action)
    {
        // Super runs first, then the cancelled row's description is re-synced with its edit title.
        // For the host and port rows, the forward button is also re-evaluated.
        super.onGuidedActionEditCanceled(action);
        refreshEditedAction(action);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action)
    {
        // Returning ACTION_ID_CURRENT keeps focus on the edited row instead of moving to the next
        // one.
        refreshEditedAction(action);
        return GuidedAction.ACTION_ID_CURRENT;
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action)
    {
        // Opens the streaming wizard on top of this step and carries saveMode over as its
        // editMode.
        if (action.getId() == 1000)
        {
            StreamingWizardFragment frag = new StreamingWizardFragment();
            frag.editMode = this.saveMode;
            GuidedStepSupportFragment.add(getFragmentManager(), frag, R.id.lb_guidedstep_host);
        }

        // Type ids run from 3000 to 3009, and aid is the label index. Index 0 or 3 sets port 8002,
        // 1 sets 554, and 2 sets 8001, but only when the current port is one of those three
        // defaults, so a custom port such as 9000 is kept.
        if (action.getId() >= 3000 && action.getId() < 3010)
        {
            int aid = (int) (action.getId() - 3000);
            String port = findActionById(4).getDescription().toString();
            // Only replace the port if it is still one of the defaults
            if (port.equals("8002") || port.equals("8001") || port.equals("554"))
            {
                if (aid == 0 || aid == 3)
                {
                    findActionById(4).setDescription("8002");
                    findActionById(4).setEditTitle("8002");
                }
                else if (aid == 1)
                {
                    findActionById(4).setDescription("554");
                    findActionById(4).setEditTitle("554");
                }
                else if (aid == 2)
                {
                    findActionById(4).setDescription("8001");
                    findActionById(4).setEditTitle("8001");
                }
            }

            notifyActionChanged(findActionPositionById(4));

            // Row 9 shows the chosen label, which the save path later matches back to an index.
            findActionById(9).setDescription(action.getTitle());
            notifyActionChanged(findActionPositionById(9));
        }

        // Each value block covers 30 ids and copies the chosen title into its parent row's
        // description, which is the text the save path reads.
        if (action.getId() >= 4000 && action.getId() < 4030)
        {
            findActionById(11).setDescription(action.getTitle());
            notifyActionChanged(findActionPositionById(11));
        }

        if (action.getId() >= 5000 && action.getId() < 5030)
        {
            findActionById(12).setDescription(action.getTitle());
            notifyActionChanged(findActionPositionById(12));
        }

        if (action.getId() >= 6000 && action.getId() < 6030)
        {
            findActionById(13).setDescription(action.getTitle());
            notifyActionChanged(findActionPositionById(13));
        }

        if (action.getId() >= 7000 && action.getId() < 7030)
        {
            findActionById(15).setDescription(action.getTitle());
            notifyActionChanged(findActionPositionById(15));
        }

        // Super's result is returned for every id, including the ones handled above.
        return super.onSubGuidedActionClicked(action);
    }

    @Override
    public void setButtonActions(List<GuidedAction> data)
    {
        // Super must run first so that button -7 exists for setNextButtonEnabled. The forward
        // state here follows the stored host rather than the current row. The auth and parameter
        // rows, which were built disabled, get their stored enabled state at this point.
        super.setButtonActions(data);
        setNextButtonEnabled(ProfilePreferences.initInstance(getContext()).getString3("edittext_host_streaming",
                ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", "")).length() > 0);
        setAuthActionsEnabled(ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_transcode",
                ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_internal", false)));
        setParamsActionsEnabled(ProfilePreferences.initInstance(getContext()).getBoolean2("transcoding_params_enabled", false));
    }
}
