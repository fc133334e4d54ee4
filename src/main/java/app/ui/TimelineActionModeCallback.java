/*
 * Drives the contextual action bar of the timeline view. The bar shows menu_actionbar_timeline,
 * and chosen items go to the hosting activity's onOptionsItemSelected, after which the mode is
 * finished. Ending the mode clears the view's actionMode reference, deactivates the shared
 * activeIndicator and redraws the view.
 */
package app.ui;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import app.epg.AppHelper;
import data.EventLogger2;
import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * ActionMode callback for context action bar
 */
public final class TimelineActionModeCallback implements ActionMode.Callback {
    public final DreamTimelineTVView timelineView;

    public TimelineActionModeCallback(DreamTimelineTVView timelineView) {
        this.timelineView = timelineView;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        DreamTimelineTVView timelineTVView;
        DreamTimelineTVView timelineTVView2 = this.timelineView;
        // The web-search item is reported as unhandled and leaves the mode open; any other item,
        // or a null one, is forwarded.
        if (menuItem == null || menuItem.getItemId() != R.id.menu_searchweb) {
            timelineTVView = timelineTVView2;
        } else {
            timelineTVView = timelineTVView2;
            return false;
        }
        boolean onOptionsItemSelected =
                timelineTVView.getActivitySafe().onOptionsItemSelected(menuItem);
        if (timelineTVView.actionMode != null) {
            timelineTVView.actionMode.finish();
        }
        EventLogger2 eventLogger = BaseActivity.currentService;
        return onOptionsItemSelected;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        AppHelper.log("DEBUG: onCreateActionMode", false, false, false);
        actionMode.getMenuInflater().inflate(R.menu.menu_actionbar_timeline, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionMode) {
        AppHelper.log("DEBUG: onDestroyActionMode", false, false, false);
        // Cleared first so the view holds no finished mode; onActionItemClicked finishes the mode
        // only when this reference is non-null.
        this.timelineView.actionMode = null;

        DreamTimelineTVView.activeIndicator.setActivated(false);
        if (timelineView.actionMode != null) {
            timelineView.actionMode.finish();
        }

        EventLogger2 eventLogger = BaseActivity.currentService;
        timelineView.invalidate();
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu needed no update.
        return false;
    }
}
