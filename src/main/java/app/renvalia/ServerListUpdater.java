/*
 * Refreshes ServerSetupStep's discovery UI from its discoveredHosts list; the setup step posts one
 * instance to the UI thread after each host is discovered. With exactly one host and an empty host
 * field, that host is written into action 3 and the connect button is enabled. The sub-action list
 * of the search action (id 1000) is then rebuilt from all hosts.
 */
package app.renvalia;

import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ServerListUpdater implements Runnable {
    public final ServerSetupStep fragment;

    public ServerListUpdater(ServerSetupStep serverSetupStep) {
        this.fragment = serverSetupStep;
    }

    public final void run() {
        ServerSetupStep serverSetupStep = this.fragment;
        // Auto-fill applies only when both the description and the edit title of the host action
        // are empty, so a typed or saved host is never overwritten.
        if (serverSetupStep.discoveredHosts.size() == 1 && ((serverSetupStep.findActionById(3).getDescription() == null || serverSetupStep.findActionById(3).getDescription().toString().length() == 0) && (serverSetupStep.findActionById(3).getEditTitle() == null || serverSetupStep.findActionById(3).getEditTitle().length() <= 0))) {
            serverSetupStep.findActionById(3).setDescription((CharSequence) serverSetupStep.discoveredHosts.get(0));
            serverSetupStep.findActionById(3).setEditTitle((CharSequence) serverSetupStep.discoveredHosts.get(0));
            serverSetupStep.notifyActionChanged(serverSetupStep.findActionPositionById(3));
            serverSetupStep.setConnectButtonEnabled(true);
        }
        List subActions = new ArrayList();
        // Sub-action ids start at 1001, so the third host gets 1003.
        // ServerSetupStep.onSubGuidedActionClicked reacts only to ids 1001 to 1099.
        int i = 1;
        Iterator it = serverSetupStep.discoveredHosts.iterator();
        while (it.hasNext()) {
            subActions.add(new GuidedAction.Builder(serverSetupStep.getContext()).id((long) (i + 1000)).title((String) it.next()).build());
            i++;
        }
        // The search action exists only when onCreateActions added it; for External profiles, or
        // in profile mode without profileEditable, this block is skipped.
        if (serverSetupStep.findActionById(1000) != null) {
            serverSetupStep.findActionById(1000).setTitle(serverSetupStep.getStringSafe(R.string.server2));
            serverSetupStep.findActionById(1000).setSubActions(subActions);
            serverSetupStep.findActionById(1000).setEnabled(true);
            serverSetupStep.notifyActionChanged(serverSetupStep.findActionPositionById(1000));
        }
    }
}
