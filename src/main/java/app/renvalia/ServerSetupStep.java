/*
 * Wizard step that collects the server host, port, HTTPS and login settings, discovers hosts in
 * the background and starts ConnectionCheckTask when next is pressed. onCreateActions builds the
 * field actions from saved preferences. updateActionDescription mirrors each edit into the
 * action's description, which is what the next button later reads and saves. setButtonActions
 * registers the fragment as a listener and starts discovery once. propertyChange collects each
 * discovered host and posts a ServerListUpdater to the UI thread. profileMode and profileEditable
 * shape the actions and guidance here and are forwarded to the following step by
 * ConnectionCheckTask.
 */
package app.renvalia;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidanceStylist.Guidance;
import androidx.leanback.widget.GuidedAction;

import app.channels.BackgroundTask;
import app.epg.AppHelper;
import app.ui.ProfilePreferences;
import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerSetupStep extends BaseGuidedStepFragment implements PropertyChangeListener {
    public static final int DEFAULT_STATE = 0;
    /**
     * Running discovery task; it is cancelled when next is pressed, so discovery stops before the
     * connection check runs.
     */
    public AsyncTask discoveryTask;
    /**
     * Appended from propertyChange and iterated by ServerListUpdater on the UI thread; the
     * copy-on-write list lets iteration work on a stable snapshot while new hosts arrive.
     */
    public final CopyOnWriteArrayList discoveredHosts;
    public boolean cancelled;
    /**
     * Keeps setButtonActions from starting a second discovery task when it runs again.
     */
    public boolean discoveryStarted;
    public boolean profileEditable;
    public boolean profileMode;

    public ServerSetupStep() {
        this.discoveryStarted = false;
        this.cancelled = false;
        this.discoveredHosts = new CopyOnWriteArrayList();
    }

    /**
     * True when the host (id 3) and port (id 4) actions both exist and each has text in its edit
     * title or its description.
     */
    public final boolean isFormValid(){
        return findActionById(3)!=null && findActionById(4)!=null &&
                (findActionById(3).getEditTitle().length()>0 || findActionById(3).getDescription().length()>0) &&
                (findActionById(4).getDescription().length()>0 || findActionById(4).getEditTitle().length()>0);
    }

    public final void setConnectButtonEnabled(boolean z){
        if(findButtonActionById(-7)!=null){
            findButtonActionById(-7).setEnabled(z);
            notifyButtonActionChanged(findButtonActionPositionById(-7));
        }
    }

    /**
     * Copies the edited text into the description, which onGuidedActionClicked reads on next. Host
     * and port edits also re-evaluate the next button, while the user field is only refreshed. The
     * password (id 5) is not copied, so its description keeps the masked dots.
     */
    public final void updateActionDescription(GuidedAction guidedAction){
        if(guidedAction.getId()==3){
            guidedAction.setDescription(guidedAction.getEditTitle());
            setConnectButtonEnabled(isFormValid());
            notifyActionChanged(findActionPositionById(3));
        } else if(guidedAction.getId()==4){
            guidedAction.setDescription(guidedAction.getEditTitle());
            setConnectButtonEnabled(isFormValid());
            notifyActionChanged(findActionPositionById(4));
        } else if(guidedAction.getId()==6){
            guidedAction.setDescription(guidedAction.getEditTitle());
            notifyActionChanged(findActionPositionById(6));
        }
    }

    /**
     * Enables or disables user (6) and password (5) together; the position check skips an action
     * that is not in the list.
     */
    public final void setAuthFieldsEnabled(boolean z){
        if(findActionPositionById(6)>=0){
            findActionById(6).setEnabled(z);
            notifyActionChanged(findActionPositionById(6));
        }
        if(findActionPositionById(5)>=0){
            findActionById(5).setEnabled(z);
            notifyActionChanged(findActionPositionById(5));
        }
    }

    public final void onCreateActions(List list, Bundle bundle) {
        Context context;
        // The search action (1000) is added only for non-External profiles, and in profile mode
        // only when profileEditable is set; ServerListUpdater and setButtonActions check for its
        // absence.
        if (!"External".equals(ProfilePreferences.initInstance(getActivity()).getString3("profile_type", "")) && (!this.profileMode || this.profileEditable)) {
            list.add(new GuidedAction.Builder(getContext()).id(1000).title(getStringSafe(R.string.search_devices)).enabled(false).build());
        }
        context = getContext();
        list.add(new GuidedAction.Builder(context).id(3).title(getStringSafe(R.string.server2)).description(ProfilePreferences.initInstance(getContext()).getString3("edittext_host_internal", "")).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_host_internal", "")).editDescription(getStringSafe(R.string.hostname_or_ip_address)).editable(true).build());
        // Port defaults to 80 when nothing is saved; onGuidedActionClicked swaps it with 443 when
        // HTTPS is toggled.
        list.add(new GuidedAction.Builder(context).id(4).title(getStringSafe(R.string.port2)).description(ProfilePreferences.initInstance(getContext()).getString3("edittext_port_internal", "80")).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_port_internal", "80")).editDescription(getStringSafe(R.string.port2)).editable(true).editInputType(2).build());
        list.add(new GuidedAction.Builder(context).id(7).checkSetId(-1).checked(ProfilePreferences.initInstance(getContext()).getBoolean2("check_https_internal", false)).title(getStringSafe(R.string.use_https)).build());
        list.add(new GuidedAction.Builder(context).id(8).checkSetId(-1).checked(ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_internal", false)).title(getStringSafe(R.string.login_needed)).build());
        list.add(new GuidedAction.Builder(context).id(6).title(getStringSafe(R.string.user2)).description(ProfilePreferences.initInstance(getContext()).getString3("edittext_user_internal", "root")).editDescription(getStringSafe(R.string.user2)).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_user_internal", "root")).editable(true).enabled(false).build());
        // The description is a fixed mask and the saved password lives only in the edit title,
        // which is why the next button reads this action's edit title.
        list.add(new GuidedAction.Builder(context).id(5).title(getStringSafe(R.string.password2)).description("●●●●●").editDescription(getStringSafe(R.string.password2)).editTitle(ProfilePreferences.initInstance(getContext()).getString3("edittext_password_internal", "")).editInputType(129).editable(true).enabled(false).build());
    }

    public final void onCreateButtonActions(List<GuidedAction> list, Bundle bundle){
        list.add(new GuidedAction.Builder(getContext()).id(-7).hasNext(true).title(getStringSafe(R.string.next)).build());
        // Next starts disabled; setButtonActions enables it once the saved host and port are
        // non-empty.
        list.get(list.size()-1).setEnabled(false);
        list.add(new GuidedAction.Builder(getContext()).id(-5).title(getStringSafe(R.string.back)).build());
    }

    public final Guidance onCreateGuidance(Bundle bundle) {
        String title = getStringSafe(R.string.connection);
        String description = getStringSafe(R.string.web_interface_host_internal);
        if (this.profileMode) {
            description = getStringSafe(R.string.web_interface_host_internal_profile);
        }
        return new Guidance(title, description, null, null);
    }

    public final GuidanceStylist onCreateGuidanceStylist() {
        return new GuidanceStylistByType(6);
    }

    public final void onGuidedActionClicked(GuidedAction guidedAction) {
        String host;
        String port;
        boolean httpsChecked;
        FragmentActivity activity;
        AppHelper appHelper;
        FragmentActivity dialogActivity;
        // Next: stops discovery, normalises the fields, saves them to preferences and runs
        // ConnectionCheckTask behind a progress dialog.
        if (guidedAction.getId() == -7) {
            if (this.discoveryTask != null) {
                this.discoveryTask.cancel(true);
                this.cancelled = true;
                this.discoveryStarted = false;
            }
            host = findActionById(3).getDescription().toString();
            port = findActionById(4).getDescription().toString();
            String user = findActionById(6).getDescription().toString();
            String password = findActionById(5).getEditTitle().toString();
            httpsChecked = findActionById(7).isChecked();
            boolean authChecked = findActionById(8).isChecked();
            // All spaces are removed, not just trimmed, so '192.168. 0.5' becomes 192.168.0.5.
            host = host.replace(" ", "");
            port = port.replace(" ", "");
            user = user.replace(" ", "");
            if (host.contains("http://") || host.contains("https://") || host.contains("ftp://")) {
                host = host.replace("http://", "").replace("https://", "").replace("ftp://", "").trim();
            }
            if ((!host.contains("[") || !host.contains("]")) && host.contains(":")) {
                host = host.substring(0, host.indexOf(":"));
            }
            ProfilePreferences.initInstance(getActivity()).putString("edittext_host_internal", host.trim());
            ProfilePreferences.initInstance(getActivity()).putString("edittext_port_internal", port.trim());
            // User and password are saved only with login enabled, so unticking login leaves the
            // previously stored credentials untouched.
            if (authChecked) {
                ProfilePreferences.initInstance(getActivity()).putString("edittext_user_internal", user);
                ProfilePreferences.initInstance(getActivity()).putString("edittext_password_internal", password);
            }
            ProfilePreferences.initInstance(getActivity()).putBoolean("check_useauthentication_internal", authChecked);
            ProfilePreferences.initInstance(getActivity()).putBoolean("check_https_internal", httpsChecked);
            activity = getActivity();
            appHelper = AppHelper.getInstanceFor(getContext());
            dialogActivity = getActivity();
            appHelper.getClass();
            ProgressDialog progressDialog = AppHelper.showProgressDialog(R.string.check_connection, R.style.Theme_ZenroTec_Leanback_AlertDialog, dialogActivity);
            // The check runs on AppHelper's pool 1, separate from pool 0, which setButtonActions
            // uses for discovery.
            new ConnectionCheckTask(activity, this, progressDialog).executeOnExecutor(AppHelper.getInstanceFor(getActivity()).getThreadPool(1), new String[0]);
        } else if (guidedAction.getId() == -5) {
            getFragmentManager().popBackStack();
        } else if (guidedAction.getId() == 8) {
            setAuthFieldsEnabled(guidedAction.isChecked());
        } else if (guidedAction.getId() == 7) {
            httpsChecked = guidedAction.isChecked();
            if (findActionPositionById(4) >= 0) {
                // Only the default ports are swapped: 80 becomes 443 when HTTPS is ticked, and 443
                // becomes 80 when it is unticked. Any other port, such as 8080, is left alone.
                if (httpsChecked && findActionById(4).getDescription().toString().equals("80")) {
                    findActionById(4).setDescription("443");
                    findActionById(4).setEditTitle("443");
                } else if (!httpsChecked && findActionById(4).getDescription().toString().equals("443")) {
                    findActionById(4).setDescription("80");
                    findActionById(4).setEditTitle("80");
                }
                notifyActionChanged(findActionPositionById(4));
            }
        }
    }

    /**
     * A cancelled edit still syncs the description from the edit title, so the next button state
     * follows what is shown.
     */
    public final void onGuidedActionEditCanceled(GuidedAction guidedAction) {
        super.onGuidedActionEditCanceled(guidedAction);
        updateActionDescription(guidedAction);
    }

    public final long onGuidedActionEditedAndProceed(GuidedAction guidedAction) {
        updateActionDescription(guidedAction);
        // The returned id tells the leanback framework which action to move to after the edit.
        return -2;
    }

    public final boolean onSubGuidedActionClicked(GuidedAction guidedAction) {
        // Only sub-actions built by ServerListUpdater (ids 1001 to 1099) fill the host field;
        // choosing one enables next without checking the port.
        if (guidedAction.getId() > 1000 && guidedAction.getId() < 1100) {
            findActionById(3).setDescription(guidedAction.getTitle());
            findActionById(3).setEditTitle(guidedAction.getTitle());
            notifyActionChanged(findActionPositionById(3));
            setConnectButtonEnabled(true);
        }
        return super.onSubGuidedActionClicked(guidedAction);
    }


    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if ("NETWORK_DEVICE_DISCOVERED".equals(propertyChangeEvent.getPropertyName())) {
            try {
                // Failures here, such as a non-String value, are ignored by the catch. The UI
                // refresh is posted to the activity's UI thread and skipped once the fragment has
                // no activity.
                this.discoveredHosts.add((String) propertyChangeEvent.getNewValue());
                if (this.discoveredHosts.size() > 0 && getActivity() != null) {
                    getActivity().runOnUiThread(new ServerListUpdater(this));
                }
            } catch (Exception e) {
            }
        }
    }

    public final void setButtonActions(List<GuidedAction> list){
        super.setButtonActions(list);
        // Button state comes from saved preferences rather than from the actions' current text,
        // and the auth fields follow the saved login checkbox.
        setConnectButtonEnabled((ProfilePreferences.initInstance(getContext()).getString3("edittext_host_internal","").length()>0 && ProfilePreferences.initInstance(getContext()).getString3("edittext_port_internal","80").length()>0));
        setAuthFieldsEnabled(ProfilePreferences.initInstance(getContext()).getBoolean2("check_useauthentication_internal",false));
        // Registers this fragment as a listener with AppHelper; incoming events are handled by
        // propertyChange.
        AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);
        // Discovery starts only when the search action exists and none has started yet. The host
        // list is cleared first, and the action stays disabled until ServerListUpdater re-enables
        // it with results.
        if (!(findActionById(1000)==null || this.discoveryStarted)) {
            findActionById(1000).setEnabled(false);
            this.discoveryStarted = true;
            this.discoveredHosts.clear();
            getActivity();
            this.discoveryTask = new BackgroundTask(this, this).executeOnExecutor(AppHelper.getInstanceFor(getContext()).getThreadPool(0), new String[0]);
        }
    }


}
