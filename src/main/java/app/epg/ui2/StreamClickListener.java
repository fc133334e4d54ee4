/*
 * Starts streaming when a row's stream button is clicked. The click resets the activity's
 * presenter and records the event as the selected event. If the presenter then has a current
 * service, two profile preferences choose between opening a transcoding dialog and queuing a
 * StreamFailedTask. The presenter is refreshed afterwards in every case.
 */
package app.epg.ui2;

import android.view.View;

import app.model2.BaseService;

import app.dialogs.TranscodingDialog;

import app.task.StreamFailedTask;
import app.task.TaskManager;

import app.ui.BaseActivity;
import app.ui.ProfilePreferences;

import app.list.BasePlayerActivity;

import data.EventLogger2;
import util.AppUtils;

/**
 * Click listener that streams the file of an event.
 */
public final class StreamClickListener implements View.OnClickListener {
  public final PlayerActivity adapter;
  public final BaseService event;

  public StreamClickListener(final PlayerActivity adapter, final BaseService event) {
    this.adapter = adapter;
    this.event = event;
  }

  @Override
  public void onClick(final View v) {
    BasePlayerActivity baseAdapter = this.adapter;
    baseAdapter.propertyPresenter.reset();
    EventLogger2 eventLogger = BaseActivity.currentService;
    baseAdapter.selectedEvent = this.event;
    AppUtils propertyPresenter = baseAdapter.propertyPresenter;

    // With no current service nothing is shown or queued, but the refresh below still runs.
    if (propertyPresenter.getCurrentService() != null) {
      String filename = propertyPresenter.getCurrentService().summary;
      String filetitle = propertyPresenter.getCurrentService().getName();

      boolean transcoding = ProfilePreferences.initInstance(null).getBoolean2("transcoding_enabled", false);
        // The behaviour setting defaults to 0, so only an explicit 1 with transcoding enabled
        // shows the dialog; any other value falls through to queuing a task.
        if (transcoding && 1 == ProfilePreferences.initInstance(null).getInt2(0, "transcoding_behaviour")) {
        TranscodingDialog infoDialog = new TranscodingDialog();

        infoDialog.activity = null;
        infoDialog.fileUrl = filename;
        infoDialog.fileTitle = filetitle;
        infoDialog.event = propertyPresenter.getCurrentService();

        try {
          // A dialog that cannot be shown is ignored.
          infoDialog.show(this.adapter.activity.getFragmentManager(), "fragment_transcoding_dialog");
        } catch (Exception e) {
        }

      } else if (transcoding) {
        // The third argument passes the transcoding flag, the only difference between this task
        // and the one below.
        TaskManager.getInstanceForActivity(null).addTask(new StreamFailedTask("Stream file", filename, true, filetitle, propertyPresenter.getCurrentService()));
      } else {
        TaskManager.getInstanceForActivity(null).addTask(new StreamFailedTask("Stream file", filename, false, filetitle, propertyPresenter.getCurrentService()));
      }
    }

    propertyPresenter.refresh();
  }
}
