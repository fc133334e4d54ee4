/*
 * A leanback guided step where the user types a name and a URL to queue a download. Its guidance
 * text also shows an address built from the local IP and getPlaybackCode. It listens to AppHelper
 * property changes from onCreateActions until onDestroy, and finishes its activity when a
 * DOWNLOAD_URL_RECEIVED event arrives. The Download button is enabled only after an edit that
 * passes canDownload.
 */
package app.renvalia;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import de.zenrotec.dreamepg.tv.player.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import app.epg.AppHelper;
import download.DownloadQueue;

public class WebDownloadStep extends BaseGuidedStepFragment implements PropertyChangeListener {

    public boolean canDownload() {
        return findActionById(3L) != null && findActionById(3L).getEditTitle() != null && findActionById(3L).getDescription() != null && findActionById(3L).getEditTitle().toString().replace("https://", "").replace("http://", "").length() > 0;
    }

    public void setDownloadEnabled(boolean b) {
        if (findButtonActionById(-7L) != null) {
            findButtonActionById(-7L).setEnabled(b);
            notifyButtonActionChanged(findButtonActionPositionById(-7L));
        }
    }

    /**
     * For the URL (3) or name (5) row, re-evaluates the Download button and copies the edit title
     * into the description, which is what the download click reads.
     */
    public void refreshActionDescription(GuidedAction action) {
        if (action.getId() == 3L) {
            this.setDownloadEnabled(this.canDownload());
            action.setDescription(action.getEditTitle());
            this.notifyActionChanged(findActionPositionById(3L));
        } else if (action.getId() == 5L) {
            this.setDownloadEnabled(this.canDownload());
            action.setDescription(action.getEditTitle());
            this.notifyActionChanged(findActionPositionById(5L));
        }

    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Registered here and removed again in onDestroy.
        AppHelper.getInstanceFor(getActivity()).addUniqueListener(this);
        actions.add(new GuidedAction.Builder(getContext()).id(5L).title(getStringSafe(R.string.name)).editTitle(getStringSafe(R.string.name)).editDescription(getStringSafe(R.string.name)).editable(true).build());
        actions.add(new GuidedAction.Builder(getContext()).id(3L).title("URL").editTitle("https://").editDescription("URL").editable(true).build());
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction ok = new GuidedAction.Builder(getContext()).id(-7L).hasNext(true).title(getStringSafe(R.string.download)).build();
        actions.add(ok);
        actions.get(actions.size() - 1).setEnabled(false);
        GuidedAction cancel = new GuidedAction.Builder(getContext()).id(-5L).title(getStringSafe(R.string.back)).build();
        actions.add(cancel);
        // Seeds both descriptions from their edit titles, so the click handler has values even if
        // a row is never edited.
        this.refreshActionDescription(findActionById(3L));
        this.refreshActionDescription(findActionById(5L));
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getStringSafe(R.string.download_direct_title);
        String description = getStringSafe(R.string.download_direct_web);

        String ip_address = AppHelper.getLocalIpAddress();
        description = description + "\nhttp://" + ip_address + ":" + AppHelper.getInstanceFor(getActivity()).getPlaybackCode(getActivity()) + "/download";

        return new GuidanceStylist.Guidance(title, description, null, null);
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy, so no event reaches this step after it
        // is destroyed.
        AppHelper.getInstanceFor(getActivity()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == -7L) {
            // The URL has all spaces removed and the name is trimmed before the download is
            // queued.
            String downloadUrl = findActionById(3L).getDescription().toString().replace(" ", "");
            String downloadName = findActionById(5L).getDescription().toString().trim();


            DownloadQueue.getInstance(getActivity()).addDownload(downloadUrl, downloadName);

            // REFRESH_MENU is run through AppHelper before the activity closes.
            AppHelper.getInstanceFor(getActivity()).runAsync(null, "REFRESH_MENU");
            WebDownloadStep.this.getActivity().finish();


        } else if (action.getId() == -5L) {
            // Back closes the whole activity and queues nothing.
            getActivity().finish();
        }
    }

    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        super.onGuidedActionEditCanceled(action);
        this.refreshActionDescription(action);
    }

    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        this.refreshActionDescription(action);
        return GuidedAction.ACTION_ID_NEXT;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("DOWNLOAD_URL_RECEIVED".equals(evt.getPropertyName())) {
            // Any exception is swallowed, for example when the step is no longer attached and
            // getActivity returns null.
            try {
                WebDownloadStep.this.getActivity().finish();
            } catch (Exception ex) {

            }

        }
    }

    @Override
    public void setButtonActions(List<GuidedAction> actions) {
        super.setButtonActions(actions);
        // Download always starts disabled, even though refreshActionDescription already ran in
        // onCreateButtonActions. It is only enabled by a later edit that passes canDownload.
        this.setDownloadEnabled(false);
    }

}
