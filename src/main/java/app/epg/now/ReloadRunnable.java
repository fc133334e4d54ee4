/*
 * Reloads the ChannelSpec page when run: it drops the list controller's cached items, reloads,
 * shows the current selection's label, or an empty string when nothing is selected, and expands
 * the header bar. Every kind value takes the same steps, so kind only picks between two copies of
 * the same path.
 */
package app.epg.now;

import android.widget.TextView;

import app.list.BaseFragment;
import app.list.EpgListController;

public final class ReloadRunnable implements Runnable {
    public final int kind;
    public final ChannelSpec owner;

    public ReloadRunnable(ChannelSpec channelSpec, int kind) {
        this.kind = kind;
        this.owner = channelSpec;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String str = "";
        ChannelSpec channelSpec = this.owner;
        switch (kind) {
            case 0:
                EpgListController epgListController = channelSpec.listController;
                // A set controller must be a list page (BaseFragment), or this cast throws; its page cache is
                // dropped before the reload.
                if (epgListController != null) {
                    ((BaseFragment) epgListController).onItemRemoved(null);
                }
                // The reload happens after the cached items are dropped so the page is filled from
                // fresh data.
                channelSpec.reload();
                TextView textView = channelSpec.selectionText;
                if (channelSpec.getSelection() != null) {
                    str = channelSpec.getSelection().label;
                }
                textView.setText(str);
                // Expanding the header bar with animation brings the selection label back into
                // view.
                channelSpec.headerBar.setExpanded(true, true);
                return;
            default:
                EpgListController epgListController2 = channelSpec.listController;
                if (epgListController2 != null) {
                    ((BaseFragment) epgListController2).onItemRemoved(null);
                }
                channelSpec.reload();
                TextView textView2 = channelSpec.selectionText;
                if (channelSpec.getSelection() != null) {
                    str = channelSpec.getSelection().label;
                }
                textView2.setText(str);
                channelSpec.headerBar.setExpanded(true, true);
                return;
        }
    }
}
