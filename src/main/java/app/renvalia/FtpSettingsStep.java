/*
 * A leanback guided step that edits the FTP connection used for renvalia: one checkbox turns FTP
 * on or off, and a group of rows below it holds host, port, user, password and picon directory.
 * All of these rows are built disabled. onCreateActions fills the rows from ProfilePreferences,
 * updateEditedAction copies each edit into the row description, and setFtpFieldsEnabled keeps the
 * group's enabled state in step with the checkbox. Save writes the preferences and hands off to
 * PiconCheckTask, which either closes the activity or shows an error. Cancel closes the activity
 * without saving.
 */
package app.renvalia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.List;

import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public class FtpSettingsStep extends BaseGuidedStepFragment {

    /**
     * Passed to PiconCheckTask as forceRenvalia on Save. When it is true, any successful
     * connection is accepted without looking for the picon directory.
     */
    public boolean forceCheck = false;

    /**
     * Copies the edit title into the description so the row shows what was typed, then redraws
     * that row. Save reads host, port, user and picon directory from their descriptions, so
     * without this copy an edit would never be stored. The password row (id 6) is not handled
     * here: its description stays masked, and Save reads its edit title instead.
     */
    public void updateEditedAction(GuidedAction action) {
        if (action.getId() == 4L) {

            action.setDescription(action.getEditTitle());
            this.notifyActionChanged(findActionPositionById(4L));

        } else if (action.getId() == 7L) {
            action.setDescription(action.getEditTitle());
            this.notifyActionChanged(findActionPositionById(7L));
        } else if (action.getId() == 5L) {
            action.setDescription(action.getEditTitle());
            this.notifyActionChanged(findActionPositionById(5L));
        } else if (action.getId() == 9L) {
            action.setDescription(action.getEditTitle());
            this.notifyActionChanged(findActionPositionById(9L));
        }

    }


    /**
     * Enables or disables the header (8) and the five input rows together. Each id is first
     * checked with findActionPositionById, so a row that is not in the list is skipped rather than
     * dereferenced.
     */
    public void setFtpFieldsEnabled(boolean enabled) {
        if (findActionPositionById(8L) >= 0) {
            findActionById(8L).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(8L));
        }
        if (findActionPositionById(4L) >= 0) {
            findActionById(4L).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(4L));
        }
        if (findActionPositionById(7L) >= 0) {
            findActionById(7L).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(7L));
        }
        if (findActionPositionById(5L) >= 0) {
            findActionById(5L).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(5L));
        }
        if (findActionPositionById(9L) >= 0) {
            findActionById(9L).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(9L));
        }
        if (findActionPositionById(6L) >= 0) {
            findActionById(6L).setEnabled(enabled);
            notifyActionChanged(findActionPositionById(6L));
        }
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {

        // With nothing stored, ftp_disabled reads as true, so the checkbox starts unchecked.
        boolean disable_ftp = ProfilePreferences.initInstance(getContext()).getBoolean2("ftp_disabled", true);
        actions.add(new GuidedAction.Builder(getContext())
                .id(1L)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(!disable_ftp)
                .title(getStringSafe(R.string.use_ftp)).build());

        // A non-focusable header row. Like every row below it, it is built disabled and only
        // enabled later by setFtpFieldsEnabled.
        GuidedAction ftpTitle = new GuidedAction.Builder(getContext())
                .id(8L)
                .title(getStringSafe(R.string.ftp_server_for_renvalia)).enabled(false).infoOnly(true).focusable(false).build();
        actions.add(ftpTitle);

        // The host falls back from edittext_host_ftp to edittext_host_internal, then to an empty
        // string. The same value goes into both the description and the edit title, so the two
        // start in sync.
        GuidedAction ftpHost = new GuidedAction.Builder(getContext())
                .id(4L)
                .title(getStringSafe(R.string.server2))
                .description(ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_ftp", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", "")))
                .editTitle(ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_ftp", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", ""))).editDescription(getStringSafe(R.string.ftp_server_name_ip)).editable(true).enabled(false).build();
        actions.add(ftpHost);

        // Uses a numeric keyboard and shows 21 when no port is stored.
        GuidedAction ftpPort = new GuidedAction.Builder(getContext())
                .id(7L)
                .title(getStringSafe(R.string.port2))
                .description(ProfilePreferences.initInstance(getContext()).getString3("edittext_portftp", "21"))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_portftp", "21")).editDescription(getStringSafe(R.string.port2)).editable(true).editInputType(InputType.TYPE_CLASS_NUMBER).enabled(false).build();
        actions.add(ftpPort);

        GuidedAction ftpUsername = new GuidedAction.Builder(getContext())
                .id(5L)
                .title(getStringSafe(R.string.user2))
                .description(ProfilePreferences.initInstance(getContext()).getString3("edittext_user_ftp", "root"))
                .editDescription(getStringSafe(R.string.user2))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_user_ftp", "root")).editable(true).enabled(false).build();
        actions.add(ftpUsername);

        // The description is a fixed mask, so the password is never displayed. The stored
        // password, with edittext_password_internal as fallback, is held only in the edit title.
        GuidedAction ftpPassword = new GuidedAction.Builder(getContext())
                .id(6L)
                .title(getStringSafe(R.string.password2))
                .description("●●●●●")
                .editDescription(getStringSafe(R.string.password2))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_password_ftp", ProfilePreferences.initInstance(getActivity()).getString3("edittext_password_internal", ""))).editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).editable(true).enabled(false).build();
        actions.add(ftpPassword);

        GuidedAction ftpPiconpath = new GuidedAction.Builder(getContext())
                .id(9L)
                .title(getStringSafe(R.string.picon_dir_title))
                .description(ProfilePreferences.initInstance(getContext()).getString3("edittext_picon_dir", "/usr/share/enigma2/picon"))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_picon_dir", "/usr/share/enigma2/picon")).editDescription(getStringSafe(R.string.picon_dir_msg)).editable(true).enabled(false).build();
        actions.add(ftpPiconpath);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Save is built disabled; setButtonActions below enables it once it finds the button.
        GuidedAction ok = new GuidedAction.Builder(getContext())
                .id(-7L)
                .title(getStringSafe(R.string.save)).build();
        actions.add(ok);
        actions.get(actions.size() - 1).setEnabled(false);

        GuidedAction cancel = new GuidedAction.Builder(getContext())
                .id(-5L)
                .title(getStringSafe(R.string.cancel)).build();
        actions.add(cancel);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getStringSafe(R.string.ftp_connection);
        String description = getStringSafe(R.string.wizard_ftp);

        return new GuidanceStylist.Guidance(
                title,
                description, null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7L) {
            // Spaces are removed from host, user and port. The picon path is only trimmed when it
            // is stored. The password is taken exactly as typed, from its edit title.
            String ftpHost = findActionById(4L).getDescription().toString().replace(" ", "");
            String username = findActionById(5L).getDescription().toString().replace(" ", "");
            String piconpath = findActionById(9L).getDescription().toString();
            String password = findActionById(6L).getEditTitle().toString();
            String ftpPort = findActionById(7L).getDescription().toString().replace(" ", "");

            // ftp_disabled is stored on every save. The connection fields below are written only
            // when FTP is on, so turning FTP off leaves the previously stored values in place.
            boolean ftpDisabled = !findActionById(1L).isChecked();
            ProfilePreferences.initInstance(FtpSettingsStep.this.getActivity()).putBoolean("ftp_disabled", ftpDisabled);
            if (!ftpDisabled) {
                if (ftpHost.contains("http://") || ftpHost.contains("https://") || ftpHost.contains("ftp://")) {
                    ftpHost = ftpHost.replace("http://", "").replace("https://", "").replace("ftp://", "").trim();
                }

                // A host with brackets, such as [fe80::1], is kept whole. Otherwise everything
                // from the first colon is cut, so box:2121 is stored as box. The port is taken
                // only from the port row.
                if (ftpHost.contains("[") && ftpHost.contains("]")) {
                    // bracketed IPv6 address: keep its colons
                } else if (ftpHost.contains(":")) {
                    ftpHost = ftpHost.substring(0, ftpHost.indexOf(":"));
                }

                ProfilePreferences.initInstance(FtpSettingsStep.this.getActivity()).putString("edittext_host_ftp", ftpHost.trim());
                ProfilePreferences.initInstance(FtpSettingsStep.this.getActivity()).putString("edittext_portftp", ftpPort.trim());
                ProfilePreferences.initInstance(FtpSettingsStep.this.getActivity()).putString("edittext_user_ftp", username);
                ProfilePreferences.initInstance(FtpSettingsStep.this.getActivity()).putString("edittext_password_ftp", password);
                ProfilePreferences.initInstance(FtpSettingsStep.this.getActivity()).putString("edittext_picon_dir", piconpath.trim());

            }

            // The progress dialog is handed to PiconCheckTask, which dismisses it when the check
            // ends. The task runs even with FTP off; in that case it skips the network check
            // unless use_receiver is set.
            ProgressDialog p = AppHelper.getInstanceFor(getContext()).showProgressDialog(R.string.check_renvalia, R.style.Theme_ZenroTec_Leanback_AlertDialog, FtpSettingsStep.this.getActivity());
            new PiconCheckTask(this, FtpSettingsStep.this.getActivity(), this, p, forceCheck).executeOnExecutor(AppHelper.getInstanceFor(FtpSettingsStep.this.getActivity()).getThreadPool(1), new String[]{});


        } else if (action.getId() == -5L) {
            // Cancel closes the activity and writes nothing.
            getActivity().finish();
        } else if (action.getId() == 1L) {
            // Leanback has already toggled the checkbox when this runs, so isChecked() gives the
            // new state. The rows follow it at once, before anything is saved.
            setFtpFieldsEnabled(action.isChecked());
        }
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        // Even when an edit is cancelled, the edit title is copied into the description, so the
        // row keeps showing the current edit title.
        super.onGuidedActionEditCanceled(action);
        updateEditedAction(action);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        updateEditedAction(action);
        // After an edit, focus moves on to the next action.
        return GuidedAction.ACTION_ID_NEXT;
    }

    @Override
    public void setButtonActions(List<GuidedAction> actions) {
        super.setButtonActions(actions);
        // The default here is true, as in onCreateActions, so with nothing stored the fields start
        // disabled, matching the unchecked checkbox.
        boolean ftpDisabled = ProfilePreferences.initInstance(getActivity()).getBoolean2("ftp_disabled", true);
        // Restores the rows' enabled state from the stored flag, because every row was built
        // disabled.
        setFtpFieldsEnabled(!ftpDisabled);

        // The null check skips this step when no Save button is found.
        if (findButtonActionById(-7L) != null) {
            findButtonActionById(-7L).setEnabled(true);
            notifyButtonActionChanged(findButtonActionPositionById(-7L));
        }

    }
}
