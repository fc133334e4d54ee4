/*
 * One click listener serves many unrelated dialogs: the type code fixed at construction selects a
 * branch of onClick, and that branch casts target and data to the classes it expects, usually the
 * dialog or row that owns the choice and the view, adapter, list or host activity holding the
 * input. The clicked index picks an entry in the list-based branches and is ignored elsewhere.
 * Results leave through queued TaskManager tasks, ProfilePreferences values, AppHelper events,
 * started activities or direct field writes on the target. A caller must pair each type with
 * objects of the matching classes, or the casts throw ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

import app.channels.BackgroundTask;
import app.channels.ChannelListAdapter;
import app.channels.SelectItemAdapter;
import choice.ChoiceRowFive;
import choice.ChoiceRowFour;
import choice.ChoiceRowOne;
import choice.ChoiceRowSix;
import choice.ChoiceRowThree;
import choice.ChoiceRowTwo;
import choice.ChoiceSettings;
import app.editor.TagRow;
import app.dialog.callbacks.BaseActivity;
import app.dialog.callbacks.MessageDialogFragment;
import app.dialogs.CustomSearchDialog;
import app.dialogs.CustomSearchDialog2;
import app.dialogs.DataDeleteDialog;
import app.dialogs.DataDeleteTask;
import app.dialogs.PathManagerDialog;
import app.dialogs.PiconUpdateDialog;
import app.dialogs.PositionDialog;
import app.dialogs.PremiumDialogFragment;
import app.dialogs.TagEditorDialog;
import app.dialogs.WaitDialog;
import app.epg.AppHelper;
import data.EventLogger2;
import holder.HolderA;
import holder.HolderB;
import app.player.PlayerHolder;
import holder.SettingsRowHolder;
import holder.SettingsRowHolderTwo;
import app.model2.Bouquet;
import app.model2.BaseService;
import app.model2.LabelHolder;
import app.model2.ProgramData;
import app.model2.ServiceReference;
import app.task.NotAvailableTask;
import app.task.ScheduleTask;
import app.task.SaveTagsTask;
import app.task.ServiceFlagTask;
import app.task.StandbyZapTask;
import app.task.TaskManager;
import util.AppUtils;
import util.DatePickerFragment;
import util.ProgressListener;

import de.zenrotec.dreamepg.BackgroundService;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.leanback.ActionClickListener;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  /**
   * Branch selector: each value from 0 to 28 has its own branch, and any other value falls through
   * to the final time-picker branch.
   */
  public final int type;
  /**
   * Object that owns the choice, such as a dialog, row holder, task or activity; its class depends
   * on type.
   */
  public final Object target;
  /**
   * Input source for the branch: an EditText, adapter, program list, view, dialog, bouquet or
   * activity, depending on type.
   */
  public final Object data;

  /**
   * Stores the three values unchanged; nothing here checks that target and data fit the given
   * type.
   */
  public DialogClickListener(Object target, Object data, int type) {
    this.type = type;
    this.target = target;
    this.data = data;
  }

  /**
   * Dispatches on type; the DialogInterface argument is used only by types 21 and 22, which
   * dismiss it.
   */
  @Override
  public final void onClick(DialogInterface dialog, int index) {
    if (type == 0) {
      TVVideoActivity activity = (TVVideoActivity) target;
      @SuppressWarnings("unchecked")
      List<ProgramData> items = (List<ProgramData>) data;
      int which = index;

      // Type 0 opens a DialogHost for the chosen program over the HbbTV web view, passing the menu
      // layout view, and keeps it in the activity's activeDialog.
      activity.activeDialog = new DialogHost();
      activity.hbbtvWebView.bringToFront();
      activity.hbbtvWebView.requestFocus();
      activity.activeDialog.show(activity, items.get(which), activity, activity.hbbtvWebView, activity.findViewById(R.id.layoutMenu));
      activity.hbbtvWebView.requestFocus();
      // The hbbtv_hide_video profile setting, defaulting to BaseActivity.hideVideoByDefault(),
      // decides whether playback pauses and the controls hide while the HbbTV content is shown.
      boolean hbbHide = ProfilePreferences.initInstance((Activity) activity).getBoolean2("hbbtv_hide_video", BaseActivity.hideVideoByDefault());

      if (hbbHide) {
        activity.player.pause();
        activity.hideControls();
      }
    } else if (type == 1) {
      ChoiceRowOne activity = (ChoiceRowOne) target;
      ArrayAdapter<String> items = (ArrayAdapter<String>) data;
      int which = index;

      // Shows the chosen adapter entry as the row's value text.
      activity.valueView.setText((CharSequence) ((ArrayAdapter<?>) items).getItem(which));
      if (which == 0) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      if (which == 1) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      if (which == 2) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      if (which == 3) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      if (which == 4) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
    } else if (type == 2) {
      ChoiceRowTwo activity = (ChoiceRowTwo) target;
      ArrayAdapter<String> items = (ArrayAdapter<String>) data;
      int which = index;

      activity.valueView.setText((CharSequence) ((ArrayAdapter<?>) items).getItem(which));
      if (which == 0) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      if (which == 1) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
    } else if (type == 3) {
      ChoiceRowThree activity = (ChoiceRowThree) target;
      ArrayAdapter<String> items = (ArrayAdapter<String>) data;
      int which = index;

      activity.valueView.setText((CharSequence) ((ArrayAdapter<?>) items).getItem(which));
      if (which == 0) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      if (which == 1) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
    } else if (type == 4) {
      ChoiceRowFour activity = (ChoiceRowFour) target;
      ArrayAdapter<String> items = (ArrayAdapter<String>) data;
      int which = index;

      activity.valueView.setText((CharSequence) ((ArrayAdapter<?>) items).getItem(which));
      if (which == 0) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      if (which == 1) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      if (which == 2) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
    } else if (type == 5) {
      ChoiceRowFive activity = (ChoiceRowFive) target;
      ArrayAdapter<String> items = (ArrayAdapter<String>) data;
      int which = index;

      activity.valueView.setText((CharSequence) ((ArrayAdapter<?>) items).getItem(which));
      if (which == 0) {
        boolean enabled = ChoiceSettings.enabled;
        throw null;
      }
      boolean enabled = ChoiceSettings.enabled;
      throw null;
    } else if (type == 6) {
      ChoiceRowSix activity = (ChoiceRowSix) target;
      ArrayAdapter<String> items = (ArrayAdapter<String>) data;
      int which = index;

      activity.valueView.setText((CharSequence) ((ArrayAdapter<?>) items).getItem(which));
      boolean enabled = ChoiceSettings.enabled;
      throw null;
    } else if (type == 7) {
      boolean enabled = ChoiceSettings.enabled;
      EditText input = (EditText) data;
      input.getText().toString();
      throw null;
    } else if (type == 8) {
      boolean enabled = ChoiceSettings.enabled;
      EditText input = (EditText) data;
      input.getText().toString();
      throw null;
    } else if (type == 9) {
      boolean enabled = ChoiceSettings.enabled;
      EditText input = (EditText) data;
      input.getText().toString();
      throw null;
    } else if (type == 10) {
      boolean enabled = ChoiceSettings.enabled;
      EditText input = (EditText) data;
      input.getText().toString();
      throw null;
    } else if (type == 11) {
      // Type 11 only refreshes the AppUtils instance passed as data; target and index are not
      // read.
      AppUtils activity = (AppUtils) data;
      activity.refresh();
    } else if (type == 12) {
      EditText input = (EditText) data;
      String text = input.getText().toString();
      // Empty input has no effect; otherwise the text must parse as an int for the parseInt call
      // below.
      if (text != null && text.length() > 0) {
        // Entered positions are 1-based
        int position = Integer.parseInt(input.getText().toString()) - 1;
        PositionDialog positionDialog = (PositionDialog) target;
        // With offsetEnabled the whole bouquet is moved; otherwise the selected service is moved
        // inside that bouquet.
        if (positionDialog.offsetEnabled) {
          boolean editable = positionDialog.service.enabled;
          if (editable) {
            position += 0;
          }
          // For an enabled bouquet a negative position is raised to 0, e.g. entry 0 gives -1 and
          // then 0; for a disabled one any position of 0 or more becomes -1, e.g. entry 3 gives 2
          // and then -1, while negative values pass through.
          if (editable && position < 0) {
            position = 0;
          } else if (!editable && position >= 0) {
            position = -1;
          }
          TaskManager taskManager = TaskManager.getInstanceForActivity(positionDialog.getHostActivity());
          String title = "Move bq " + positionDialog.service.getName() + " to " + position;
          Bouquet bouquet = positionDialog.service;
          String name = bouquet.getName();
          boolean notEditable = !positionDialog.service.enabled;
          // The task gets the bouquet, its name, the final position and a flag that is true when
          // the bouquet is disabled; the title reads e.g. Move bq News to 2.
          taskManager.addTask(new NotAvailableTask(title, bouquet, name, position, notEditable));
        } else {
          TaskManager taskManager = TaskManager.getInstanceForActivity(positionDialog.getHostActivity());
          String title = "Move svc " + positionDialog.settings.getName() + " to " + position;
          ServiceReference service = positionDialog.settings;
          Bouquet bouquet = positionDialog.service;
          boolean notEditable = !bouquet.enabled;
          // The service path does no clamping, so entry 0 reaches ScheduleTask as -1; the flag
          // again is true when the bouquet is disabled.
          taskManager.addTask(new ScheduleTask(title, service, bouquet, position, notEditable));
        }
      }
    } else if (type == 13) {
      EditText input = (EditText) data;
      // Type 13 saves the URL template under customsearch before any check, so it is kept even
      // when no event is attached.
      String url = input.getText().toString();
      CustomSearchDialog activity = (CustomSearchDialog) target;
      ProfilePreferences.initInstance(activity.getHostActivity()).putString("customsearch", url);

      if (activity.searchSetting != null) {
        BaseService event = activity.searchSetting;
        Activity host = activity.getHostActivity();
        if (event != null) {
          // Fill the search URL template with the event title
          try {
            String title = AppHelper.cleanTitle(event.getName());
            // Uri.encode escapes the title and String.replace fills every <title>, e.g. a template
            // ending q=<title> with title Evening News yields q=Evening%20News.
            Uri uri = Uri.parse(url.replace("<title>",
              Uri.encode(title == null || title.trim().length() == 0 ? AppHelper.cleanTitle(event.getName()) : title)));
            // Failures such as ActivityNotFoundException when no app handles the URI are caught
            // below and ignored.
            host.startActivity(new Intent("android.intent.action.VIEW", uri));
          } catch (Exception e) {
          }
        }
      }
    } else if (type == 14) {
      DataDeleteDialog activity = (DataDeleteDialog) target;
      Activity host = (Activity) data;
      // Type 14 shows a blocking progress dialog on the host activity passed as data before the
      // delete task starts, and hands that dialog to the task.
      ProgressDialog progress = ProgressDialog.show(host, activity.getHostActivity().getString(R.string.please_wait),
        activity.getHostActivity().getString(R.string.deleting_data));

      boolean timers = activity.timerBox.isChecked();
      boolean movies = activity.moviesBox.isChecked();
      boolean renvalia = activity.renvaliaBox.isChecked();
      boolean epg = activity.epgBox.isChecked();
      boolean cover = activity.coverBox.isChecked();
      boolean search = activity.searchHistoryBox.isChecked();
      boolean bouquets = activity.bouquetsBox.isChecked();
      boolean providers = activity.providerBox.isChecked();
      boolean locations = activity.locationsBox.isChecked();

      // DataDeleteTask takes the flags in a different order from the reads above (cover, movies,
      // renvalia, epg, bouquets, search, timers, providers, locations), so keep that order when
      // adding a box; it runs on AppHelper thread pool 0 with no string parameters.
      new DataDeleteTask(host, activity, progress, cover, movies, renvalia, epg, bouquets, search, timers, providers, locations).executeOnExecutor(
        AppHelper.getInstanceFor(activity.getHostActivity()).getThreadPool(0), new String[0]);
    } else if (type == 15) {
      PathManagerDialog activity = (PathManagerDialog) target;
      // Type 15 posts the search-started event first, and posts it again below when the FTP task
      // is queued.
      AppHelper.getInstanceFor(activity.getHostActivity()).runAsync(null, "LOCATIONS_DATA_SEARCH_STARTED");

      View dialogView = (View) data;
      CheckBox symlinks = (CheckBox) dialogView.findViewById(R.id.checkBoxSymlinks);
      CheckBox subdirs = (CheckBox) dialogView.findViewById(R.id.checkBoxSubdirs);

      boolean dialogShown = false;

      // The FTP hint appears only when symlinks or subdirectories are requested while ftp_disabled
      // is true, which is also its default.
      if ((symlinks.isChecked() || subdirs.isChecked()) && ProfilePreferences.initInstance(activity.getActivity()).getBoolean2("ftp_disabled", true)) {
        dialogShown = true;
        MessageDialogFragment.showFiveButtons(activity.getActivity(), R.string.ftp_recommended, R.string.folder_ftp_disabled,
          R.string.ok, null, null, null);
      }

      // Both choices are saved whichever path is taken next.
      ProfilePreferences.initInstance(activity.getHostActivity()).putBoolean("follow_symlinks", symlinks.isChecked());
      ProfilePreferences.initInstance(activity.getHostActivity()).putBoolean("include_subdirs", subdirs.isChecked());

      if (symlinks.isChecked() || subdirs.isChecked()) {
        // With FTP disabled the folder is added directly as in the plain case, and the finished
        // event is posted with value 1 before returning.
        if (dialogShown) {
          AppHelper.getInstanceFor(activity.getHostActivity()).addMovieLocation(activity.pathField.getText().toString());
          AppHelper.getInstanceFor(activity.getHostActivity()).loadLocations(false);
          AppHelper.getInstanceFor(activity.getHostActivity()).runAsync(1, "LOCATIONS_FOLDER_FINISHED");
          return;
        }
        AppHelper.getInstanceFor(activity.getHostActivity()).runAsync(null, "LOCATIONS_DATA_SEARCH_STARTED");
        String path = activity.pathField.getText().toString();
        // Otherwise the path goes to a queued ServiceFlagTask named Location Update FTP, and no
        // finished event is posted here.
        ServiceFlagTask task = new ServiceFlagTask("Location Update FTP", path, false, false);
        TaskManager taskManager = TaskManager.getInstanceForActivity(activity.getHostActivity());
        taskManager.addTask(task);
      } else {
        AppHelper.getInstanceFor(activity.getHostActivity()).addMovieLocation(activity.pathField.getText().toString());
        AppHelper.getInstanceFor(activity.getHostActivity()).loadLocations(false);
        AppHelper.getInstanceFor(activity.getHostActivity()).runAsync(1, "LOCATIONS_FOLDER_FINISHED");
      }
    } else if (type == 16) {
      TagEditorDialog activity = (TagEditorDialog) target;
      EditText input = (EditText) data;

      ArrayList<LabelHolder> labels = new ArrayList<LabelHolder>();
      // Type 16 removes every space from the new tag, e.g. my tag becomes mytag, and puts it first
      // in the list only if it is non-empty.
      String tag = input.getText().toString().replace(" ", "");
      if (tag != null && tag.length() > 0) {
        LabelHolder label = new LabelHolder();
        label.label = tag;
        labels.add(label);
      }

      // Existing rows are appended as typed, without trimming and without skipping empty or
      // duplicate texts.
      for (TagRow row : activity.rows) {
        LabelHolder label = new LabelHolder();
        label.label = row.text.getText().toString();
        labels.add(label);
      }

      TaskManager taskManager = TaskManager.getInstanceForActivity(activity.getHostActivity());
      // The whole list, new tag plus rows, is saved by a queued SaveTagsTask.
      taskManager.addTask(new SaveTagsTask(labels));

      if (activity.tagEditor != null) {
        ArrayList<String> newTags = new ArrayList<String>();
        for (LabelHolder label : labels) {
          newTags.add(label.label);
        }

        // tags and tagNames share one list instance, so a change made through either is seen by
        // both.
        activity.tagEditor.tags = newTags;
        activity.tagEditor.tagNames = newTags;

        // The editor is shown again with the new list; a failed show, e.g. after the fragment
        // state is saved, is ignored.
        try {
          ((TagEditorDialog) target).tagEditor.show(((TagEditorDialog) target).getFragmentManager(), "fragment_edit_tags2");
        } catch (Exception ex) {
        }
      }

    } else if (type == 17) {
      CustomSearchDialog2 activity = (CustomSearchDialog2) target;
      EditText input = (EditText) data;
      // Type 17 only saves the URL template; unlike type 13 no search is launched.
      ProfilePreferences.initInstance(activity.getHostActivity()).putString("customsearch", input.getText().toString());
    } else if (type == 18) {
      PiconUpdateDialog activity = (PiconUpdateDialog) target;
      Activity host = (Activity) data;

      // Type 18 creates a horizontal, determinate WaitDialog, stores it on the picon dialog and
      // also hands it to BackgroundTask.
      activity.progressDialog = new WaitDialog(activity.getHostActivity(), AppHelper.getInstanceFor(activity.getHostActivity()).getAlertDialogTheme2());
      activity.progressDialog.setTitle(activity.getHostActivity().getString(R.string.please_wait));
      activity.progressDialog.setMessage(activity.getHostActivity().getString(R.string.update_renvalia_title));
      activity.progressDialog.setIndeterminate(false);
      activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

      // If show fails the exception is ignored and the task still starts.
      try {
        ((PiconUpdateDialog) target).progressDialog.show();
      } catch (Exception ex) {
      }

      ProgressDialog progress = activity.progressDialog;
      new BackgroundTask(host, activity, progress).executeOnExecutor(AppHelper.getInstanceFor(activity.getHostActivity()).getThreadPool(0));
    } else if (type == 19) {
      ActionClickListener activity = (ActionClickListener) target;
      List<ProgramData> items = (List<ProgramData>) data;
      int which = index;

      // Unless that check passes, only "ARD Portal" or titles containing "EPG" open directly;
      // other entries show the buy dialog and close the details, as a single entry does.
      if (!android.support.v4.media.e_2.A() && !"ARD Portal".equals(items.get(which).title) && !items.get(which).title.contains("EPG")) {
        // The buy dialog is bound to the host activity; a failed show is ignored and
        // launchPlayback still runs.
        PremiumDialogFragment fragment = new PremiumDialogFragment();
        fragment.activity = activity.host.getHostActivity();

        try {
          fragment.show(activity.host.getFragmentManager(), "fragment_buy_dialog");
        } catch (Exception e) {
        }

        activity.host.launchPlayback();
        return;
      }

      Activity host = activity.host.getHostActivity();
      // The entry's description is passed as the hbbtv_url extra to HbbTVActivity.
      Intent intent = new Intent(host, HbbTVActivity.class);
      intent.putExtra("hbbtv_url", items.get(which).description);
      activity.host.getHostActivity().startActivity(intent);
    } else if (type == 20) {
      StandbyZapTask activity = (StandbyZapTask) target;
      // Type 20 sets the standby flag before the same task object is queued again on the
      // TaskManager of the activity passed as data.
      activity.shownStandby = true;

      TaskManager taskManager = TaskManager.getInstanceForActivity((Activity) data);
      taskManager.addTask(activity);
    } else if (type == 21) {
      SelectItemAdapter items = (SelectItemAdapter) data;
      int which = index;
      // Type 21 reads the entry at the clicked index outside the try; only logging and dismissal
      // are guarded, and if they throw, the dialog stays open.
      ServiceReference service = (ServiceReference) items.getItem(which);

      try {
        EventLogger2 activity = (EventLogger2) target;
        activity.logService(service);
        dialog.dismiss();
      } catch (Exception ex) {
      }
    } else if (type == 22) {
      ChannelListAdapter items = (ChannelListAdapter) data;
      int which = index;
      // Same as type 21, but the entry comes from the adapter's bouquets list and is logged as a
      // bouquet.
      Bouquet bouquet = (Bouquet) items.bouquets.get(which);

      try {
        EventLogger2 activity = (EventLogger2) target;
        activity.logBouquet(bouquet);
        dialog.dismiss();
      } catch (Exception ex) {
      }
    } else if (type == 23) {
      SettingsRowHolder activity = (SettingsRowHolder) target;
      ArrayAdapter<String> items = (ArrayAdapter<String>) data;
      int which = index;

      // Type 23 always updates the label; indexes 0 and 3 both store mode 3, indexes 1 and 2 store
      // their own number, and any other index leaves the mode unchanged.
      activity.valueView.setText((CharSequence) ((ArrayAdapter<?>) items).getItem(which));

      if (which == 0) {
        activity.playerHolder.getSettings().playerMode = "3";
      } else if (which == 1) {
        activity.playerHolder.getSettings().playerMode = "1";
      } else if (which == 2) {
        activity.playerHolder.getSettings().playerMode = "2";
      } else if (which == 3) {
        activity.playerHolder.getSettings().playerMode = "3";
      }
    } else if (type == 24) {
      SettingsRowHolderTwo activity = (SettingsRowHolderTwo) target;
      ArrayAdapter<String> items = (ArrayAdapter<String>) data;
      int which = index;

      activity.valueView.setText((CharSequence) ((ArrayAdapter<?>) items).getItem(which));

      // Type 24: index 0 sets video 0 and audio 0, index 2 sets video 0 and audio 1, and every
      // other index, including 1, sets video 1 and audio 0.
      if (which == 0) {
        activity.playerHolder.getSettings().videoOutput = "0";
        activity.playerHolder.getSettings().audioOutput = "0";
      } else if (which == 2) {
        activity.playerHolder.getSettings().videoOutput = "0";
        activity.playerHolder.getSettings().audioOutput = "1";
      } else {
        activity.playerHolder.getSettings().videoOutput = "1";
        activity.playerHolder.getSettings().audioOutput = "0";
      }
    } else if (type == 25) {
      // Empty or non-numeric input is ignored: nothing is stored and the controller does not
      // refresh.
      try {
        // Integer.valueOf accepts a sign, so -5 is stored as -5, but surrounding spaces make the
        // parse fail.
        PlayerHolder.current.startValue = Integer.valueOf(((EditText) data).getText().toString());
      } catch (NumberFormatException e) {
        return;
      }
      HolderA activity = (HolderA) target;
      activity.controller.refresh();
    } else if (type == 26) {
      try {
        // Type 26 works like type 25 for the end value; the HolderB controller refreshes only
        // after a successful parse.
        PlayerHolder.current.endValue = Integer.valueOf(((EditText) data).getText().toString());
      } catch (NumberFormatException e) {
        return;
      }
      HolderB activity = (HolderB) target;
      activity.controller.refresh();
    } else if (type == 27) {
      DatePickerDialog datePickerDialog = (DatePickerDialog) data;

      if (datePickerDialog != null) {
        DatePicker datepicker = datePickerDialog.getDatePicker();
        // Type 27: Calendar.getInstance() starts at the current time, so only the date changes and
        // the time of day is kept; picker and Calendar months are both 0-based, so they need no
        // conversion.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datepicker.getYear());
        calendar.set(Calendar.MONTH, datepicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datepicker.getDayOfMonth());
        DatePickerFragment fragment = (DatePickerFragment) target;
        // The fragment's tag must be a decimal int, which becomes the index passed to setDate,
        // e.g. tag 1 sets date 1.
        fragment.store.setDate(Integer.parseInt(fragment.getTag()), calendar.getTime());
      }
    } else if (type == 28) {
      Intent intent = new Intent(null, BackgroundService.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("UPDATE_EPG", true);
      intent.putExtra("UPDATE_MOVIELINK", true);
      intent.putExtra(((Bouquet) data).title, true);
      new Intent(null, BackgroundService.class);
      throw null;
    } else {
      try {
        // The final branch treats data as a TimePickerDialog and sends it a positive-button click,
        // as if its OK button were pressed, then finishes the target ProgressListener; any
        // exception silently skips the rest.
        TimePickerDialog activity = (TimePickerDialog) data;
        activity.onClick(activity, DialogInterface.BUTTON_POSITIVE);
        ((ProgressListener) target).finish();
      } catch (Exception ex) {
      }
    }
  }
}
