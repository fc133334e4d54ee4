package app.epg.now;

import android.widget.TextView;

import ui.EpgListController;

/**
 * Reload action queued for a ChannelSpec. Every kind runs the same steps.
 */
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
                // A set controller must be a CheckConnectionClickListener, or this cast throws.
                if (epgListController != null) {
                    ((CheckConnectionClickListener) epgListController).check(null);
                }
                channelSpec.reload();
                TextView textView = channelSpec.selectionText;
                // The selection text shows the current selection's label, or empty when nothing is
                // selected. The header bar is then expanded with animation.
                if (channelSpec.getSelection() != null) {
                    str = channelSpec.getSelection().label;
                }
                textView.setText(str);
                channelSpec.headerBar.setExpanded(true, true);
                return;
            default:
                EpgListController epgListController2 = channelSpec.listController;
                if (epgListController2 != null) {
                    ((CheckConnectionClickListener) epgListController2).check(null);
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
