/*
 * A leanback guided step with three checkboxes, stored as check_usepicons, download_renvalia and
 * use_receiver. It also has the same FTP row group as the FTP step, which is enabled only while
 * the use_receiver checkbox is on. onCreateActions fills the rows from ProfilePreferences, and
 * updateEditedAction copies each edit into the row description. Continue writes the choices and
 * starts MovieLoadTask behind a progress dialog. Back pops this step off the fragment back stack
 * instead of closing the activity.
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

import app.channels.MovieLoadTask;
import app.epg.AppHelper;
import app.ui.ProfilePreferences;

public class PiconSettingsStep extends BaseGuidedStepFragment {

    public boolean forceCheck;

    /**
     * Copies the edit title of the host (4), port (7), user (5) or picon directory (9) row into
     * its description and redraws the row. Continue reads those four values from their
     * descriptions. The password row keeps its masked description and is read from its edit title.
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
     * Switches the FTP header and all five input rows on or off together. Any row whose id is not
     * found is skipped.
     */
    public void setFtpActionsEnabled(boolean enabled) {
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
        // Defaults when nothing is stored: renvalia shown, renvalia downloaded, receiver (FTP) source
        // off.
        boolean checked_renvalia = ProfilePreferences.initInstance(getContext()).getBoolean2("check_usepicons", true);
        // Checkbox with id 1, stored as check_usepicons on Continue.
        actions.add(new GuidedAction.Builder(getContext())
        .id(1L)
        .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
        .checked(checked_renvalia)
        .title(getStringSafe(R.string.show_renvalia_short)).build());

        // Checkbox with id 3, stored as download_renvalia on Continue.
        boolean downloadRenvalia = ProfilePreferences.initInstance(getContext()).getBoolean2("download_renvalia", true);
        actions.add(new GuidedAction.Builder(getContext())
        .id(3L)
        .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
        .checked(downloadRenvalia)
        .title(getStringSafe(R.string.download_renvalia)).build());

        // Checkbox with id 2. It controls the FTP rows below, all of which are built disabled.
        boolean local_renvalia = ProfilePreferences.initInstance(getContext()).getBoolean2("use_receiver", false);
        actions.add(new GuidedAction.Builder(getContext())
                .id(2L)
                .checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID)
                .checked(local_renvalia)
                .title(getStringSafe(R.string.renvalia_local)).build());

        GuidedAction ftpTitle = new GuidedAction.Builder(getContext())
                .id(8L)
                .title(getStringSafe(R.string.ftp_server_for_renvalia)).enabled(false).infoOnly(true).focusable(false).build();
        actions.add(ftpTitle);

        // The host falls back from edittext_host_ftp to edittext_host_internal, then to an empty
        // string. The description and edit title start equal.
        GuidedAction ftpHost = new GuidedAction.Builder(getContext())
                .id(4L)
                .title(getStringSafe(R.string.server2))
                .description(ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_ftp", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", "")))
                .editTitle(ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_ftp", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", ""))).editDescription(getStringSafe(R.string.ftp_server_name_ip)).editable(true).enabled(false).build();
        actions.add(ftpHost);

        // Numeric input, showing 21 when nothing is stored.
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

        // The description is masked. The real stored password, with edittext_password_internal as
        // fallback, is held only in the edit title.
        GuidedAction ftpPassword = new GuidedAction.Builder(getContext())
                .id(6L)
                .title(getStringSafe(R.string.password2))
                .description("●●●●●")
                .editDescription(getStringSafe(R.string.password2))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_password_ftp", ProfilePreferences.initInstance(getActivity()).getString3("edittext_password_internal", ""))).editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD).editable(true).enabled(false).build();
        actions.add(ftpPassword);

        // Defaults to /usr/share/enigma2/picon when no directory is stored.
        GuidedAction ftpPiconpath = new GuidedAction.Builder(getContext())
                .id(9L)
                .title(getStringSafe(R.string.picon_dir_title))
                .description(ProfilePreferences.initInstance(getContext()).getString3("edittext_picon_dir", "/usr/share/enigma2/picon"))
                .editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_picon_dir", "/usr/share/enigma2/picon")).editDescription(getStringSafe(R.string.picon_dir_msg)).editable(true).enabled(false).build();
        actions.add(ftpPiconpath);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Continue is built disabled; setButtonActions decides whether to enable it.
        GuidedAction ok = new GuidedAction.Builder(getContext())
                .id(-7L)
                .title(getStringSafe(R.string.go_on)).build();
        actions.add(ok);
        actions.get(actions.size() - 1).setEnabled(false);

        GuidedAction cancel = new GuidedAction.Builder(getContext())
                .id(-5L)
                .title(getStringSafe(R.string.back)).build();
        actions.add(cancel);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getStringSafe(R.string.renvalia);
        String description = getStringSafe(R.string.wizard_renvalia_msg);

        return new GuidanceStylist.Guidance(
                title,
                description, null, null);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7L) {
            // These values are read raw, with no spaces removed. Only host, port and picon path
            // are trimmed when they are stored; user and password are written exactly as read.
            String ftpHost = findActionById(4L).getDescription().toString();
            String username = findActionById(5L).getDescription().toString();
            String piconpath = findActionById(9L).getDescription().toString();
            String password = findActionById(6L).getEditTitle().toString();
            String ftpPort = findActionById(7L).getDescription().toString();
            boolean downloadRenvalia = findActionById(3L).isChecked();
            boolean showRenvalia = findActionById(1L).isChecked();

            boolean local_renvalia = findActionById(2L).isChecked();
            // use_receiver is stored on every Continue. The FTP values are written only when that
            // checkbox is on; otherwise the stored values are kept.
            ProfilePreferences.initInstance(PiconSettingsStep.this.getActivity()).putBoolean("use_receiver", local_renvalia);
            if (local_renvalia) {
                if (ftpHost.contains("http://") || ftpHost.contains("https://") || ftpHost.contains("ftp://")) {
                    ftpHost = ftpHost.replace("http://", "").replace("https://", "").replace("ftp://", "").trim();
                }

                // A bracketed address such as [fe80::1] is kept as is. Otherwise the part from the
                // first colon is dropped, so box.local:2121 becomes box.local, and the port comes
                // only from the port row.
                if (ftpHost.contains("[") && ftpHost.contains("]")) {
                    // bracketed IPv6 address: keep its colons
                } else if (ftpHost.contains(":")) {
                    ftpHost = ftpHost.substring(0, ftpHost.indexOf(":"));
                }

                ProfilePreferences.initInstance(PiconSettingsStep.this.getActivity()).putString("edittext_host_ftp", ftpHost.trim());
                ProfilePreferences.initInstance(PiconSettingsStep.this.getActivity()).putString("edittext_portftp", ftpPort.trim());
                ProfilePreferences.initInstance(PiconSettingsStep.this.getActivity()).putString("edittext_user_ftp", username);
                ProfilePreferences.initInstance(PiconSettingsStep.this.getActivity()).putString("edittext_password_ftp", password);
                ProfilePreferences.initInstance(PiconSettingsStep.this.getActivity()).putString("edittext_picon_dir", piconpath.trim());
            }
            // Both flags are stored regardless of the use_receiver checkbox.
            ProfilePreferences.initInstance(PiconSettingsStep.this.getActivity()).putBoolean("download_renvalia", downloadRenvalia);
            ProfilePreferences.initInstance(PiconSettingsStep.this.getActivity()).putBoolean("check_usepicons", showRenvalia);


            // The progress dialog and this step are both handed to MovieLoadTask.
            ProgressDialog p = AppHelper.getInstanceFor(getContext()).showProgressDialog(R.string.check_renvalia, R.style.Theme_ZenroTec_Leanback_AlertDialog, PiconSettingsStep.this.getActivity());
            new MovieLoadTask(this, PiconSettingsStep.this.getActivity(), this, p).executeOnExecutor(AppHelper.getInstanceFor(PiconSettingsStep.this.getActivity()).getThreadPool(1), new String[]{});


        } else if (action.getId() == -5L) {
            // Back returns to the previous step on the fragment back stack without saving
            // anything.
            getFragmentManager().popBackStack();
        } else if (action.getId() == 2L) {
            // Leanback has already toggled the checkbox here, so the FTP rows follow its new
            // state.
            setFtpActionsEnabled(action.isChecked());
        }
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        // A cancelled edit still copies the edit title into the description.
        super.onGuidedActionEditCanceled(action);
        updateEditedAction(action);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        updateEditedAction(action);
        return GuidedAction.ACTION_ID_NEXT;
    }

    @Override
    public void setButtonActions(List<GuidedAction> actions) {
        super.setButtonActions(actions);
        // Continue is enabled only when a host is stored, read from edittext_host_streaming with
        // edittext_host_internal as fallback. If neither is stored, the result is an empty string
        // of length 0, so Continue stays disabled.
        boolean ftpcheck = ProfilePreferences.initInstance(getContext()).getString3("edittext_host_streaming", ProfilePreferences.initInstance(getActivity()).getString3("edittext_host_internal", "")).length() > 0;

        if (findButtonActionById(-7L) != null) {
            findButtonActionById(-7L).setEnabled(ftpcheck);
            notifyButtonActionChanged(findButtonActionPositionById(-7L));
        }

        // The FTP rows are re-enabled from the stored use_receiver flag (default false), because
        // they were built disabled.
        boolean local_renvalia = ProfilePreferences.initInstance(getActivity()).getBoolean2("use_receiver", false);
        setFtpActionsEnabled(local_renvalia);
    }
}
