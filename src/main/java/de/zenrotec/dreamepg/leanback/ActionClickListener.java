/*
 * Routes each Leanback action button of the event details screen, picked by the action's numeric
 * id, to playback, recording, HbbTV, timer, download-deletion, settings and trailer work. All of
 * it runs on the shared static EventDetailsFragment.currentItem and the host fragment. Ids 0, 2
 * and 10 go through playOrPurchase and finish a hosting TimelineActivity when it returns true,
 * while several other branches end with host.launchPlayback(). Timer and settings actions share
 * one PIN gate built from three preferences. Delete confirmations hand SettingsDialogListener an
 * option code that decides what runs when that dialog closes; an id matched by no branch does
 * nothing.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.media.e_2;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;
import androidx.mediarouter.media.PreferenceHelpers;

import de.zenrotec.dreamepg.DreamTimelineTVView;
import de.zenrotec.dreamepg.HbbTVActivity;
import de.zenrotec.dreamepg.TVVideoActivity;
import de.zenrotec.dreamepg.TimelineActivity;
import de.zenrotec.dreamepg.settings.SettingsTimelineActivity;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.ArrayList;
import java.util.UUID;

import app.dialog.callbacks.MessageDialogFragment;
import app.dialogs.PinDialogFragment;
import app.dialogs.PremiumDialogFragment;
import download.DownloadQueue;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Broadcaster;
import app.model2.ProgramData;
import app.model2.StorageInfo;
import app.ui.DialogClickListener;
import app.ui.ScreenNavigator;

public final class ActionClickListener implements OnActionClickedListener {
    /**
     * Details fragment whose activity, fragment manager, preferences, request code and playback
     * entry points the branches use.
     */
    public final EventDetailsFragment host;

    public ActionClickListener(EventDetailsFragment host) {
        this.host = host;
    }

    /**
     * The id chain is tested in order and at most one branch runs per click; ids 0 and 2 share the
     * play-or-purchase path.
     */
    @Override
    public void onActionClicked(Action action) {

        if (action.getId() == 1) {
            host.launchPlayback();
        } else if (action.getId() == 0 ||
                action.getId() == 2) {

            // Only a TimelineActivity host is finished after a true result; any other host
            // activity stays open.
            if(host.playOrPurchase()) {
                if(host.activityRef != null && host.activityRef.get() != null && host.activityRef.get() instanceof TimelineActivity) {
                    ((Activity) host.activityRef.get()).finish();
                }
            }

        } else if (action.getId() == 13) {
            // Recording needs a download folder first; without the recording_dir_set flag a setup
            // dialog is shown instead, and option 0 of SettingsDialogListener opens the recording
            // settings when it closes.
            if (!PreferenceHelpers.getBoolean(host, "recording_dir_set", false)) {
                MessageDialogFragment.showFiveButtons(host.getHostActivity(), R.string.recording_dir_setup_title, R.string.recording_dir_setup_msg, R.string.ok, null, R.string.cancel,
                        new SettingsDialogListener(this, 0));
            } else {
                DownloadQueue queue = DownloadQueue.getInstance(host.getHostActivity());

                BaseService item = EventDetailsFragment.currentItem;
                String streamUrl = TVVideoActivity.resolveStreamUrl(host.getHostActivity(), false, false, EventDetailsFragment.currentItem);
                // The random UUID keys the download row and also names the file, so two recordings
                // of the same event get distinct files.
                String uuid = UUID.randomUUID().toString();

                String prefix = queue.getDownloadDir();
                String suffix = DownloadQueue.getFileSuffix(item.note);
                // The path is the queue's download directory, then the UUID, then a suffix picked
                // from the item's note, e.g. "/rec/" and ".ts" give "/rec/<uuid>.ts"; nothing is
                // inserted between them, so the directory string has to end with a separator.
                String filename = prefix + uuid + suffix;
                StorageInfo info2 = new StorageInfo(uuid, item.getName(), streamUrl, filename, item.getReference(), item.getServiceName());

                // Size in bytes is stored as megabytes
                Long fileSize = item.updatedAt;
                if (fileSize != null) {
                    // Example: 52428800 bytes / 1024 / 1024 = 50.0, stored as 50; the division
                    // runs in double and the int cast truncates, so 1.9 MB is stored as 1.
                    info2.sizeMb = Math.abs((int) (fileSize.longValue() / 1024.0d / 1024.0d));
                }
                // The row is prepared and stored before processQueue runs, so the queue is started
                // with the new entry already in the database.
                info2.prepare();
                AppHelper.getInstanceFor(queue.context).database.insertDownload(info2);
                queue.processQueue();
                host.launchPlayback();
            }

        } else if (action.getId() == 3) {
            // Inside the player activity HbbTV is started for the item directly; elsewhere the
            // HbbTV entries stored for the item's service name are loaded, and an empty list does
            // nothing.
            if (host.activityRef != null && host.activityRef.get() != null && host.activityRef.get() instanceof TVVideoActivity) {
                ((TVVideoActivity) host.activityRef.get()).startHbbTv(EventDetailsFragment.currentItem);
            } else {
                ArrayList<ProgramData> programDataList = AppHelper.getInstanceFor(host.getHostActivity()).database.getProgramDataList(EventDetailsFragment.currentItem.getServiceName());
                if (programDataList.size() > 0) {
                    if (programDataList.size() == 1) {
                        // With a single entry the premium dialog is shown when e_2.A() returns
                        // false and the entry's title neither equals the portal title tested here
                        // nor contains "EPG"; in every other case the entry opens directly.
                        if(!e_2.A() && !"ARD Portal".equals(programDataList.get(0).title) && !programDataList.get(0).title.contains("EPG")) {
                            PremiumDialogFragment premiumDialogFragment = new PremiumDialogFragment();
                            premiumDialogFragment.activity = host.getHostActivity();
                            // A failure to show the dialog is swallowed so playback is still
                            // relaunched.
                            try {
                                premiumDialogFragment.show(host.getFragmentManager(), "fragment_buy_dialog");
                            } catch (Exception e2) {
                            }
                            host.launchPlayback();
                        } else {
                            Intent hbbtvActivity = new Intent(host.getHostActivity(), HbbTVActivity.class);
                            // The entry's description is passed as the page URL; "hbbtv_html" is
                            // "TRUE" when newEvent is set and "hbbtv_exp" is "TRUE" when hd is
                            // set, each "FALSE" otherwise, because str is only switched after the
                            // first extra is put.
                            hbbtvActivity.putExtra("hbbtv_url", programDataList.get(0).description);
                            String str = "TRUE";
                            hbbtvActivity.putExtra("hbbtv_html", programDataList.get(0).newEvent ? str : "FALSE");
                            if (!programDataList.get(0).hd) {
                                str = "FALSE";
                            }
                            hbbtvActivity.putExtra("hbbtv_exp", str);
                            host.getHostActivity().startActivity(hbbtvActivity);
                        }
                    } else {
                        // Several entries are offered by title; DialogClickListener gets the same
                        // list and code 19, so titles and entries share positions.
                        ArrayList<String> hbbtvOptions = new ArrayList<String>();
                        for (ProgramData programDataItem : programDataList) {
                            hbbtvOptions.add(programDataItem.title);
                        }
                        AlertDialog.Builder hbbtvChooseBuilder = new AlertDialog.Builder(host.getHostActivity(), R.style.Theme_ZenroTec_Leanback_AlertDialog_Player);
                        hbbtvChooseBuilder.setTitle(R.string.hbbtv_choose_url);
                        hbbtvChooseBuilder.setItems((CharSequence[]) hbbtvOptions.toArray(new CharSequence[hbbtvOptions.size()]), new DialogClickListener(this, programDataList, 19));
                        // The positive button carries only the cancel label and no listener, so it
                        // just closes the chooser.
                        hbbtvChooseBuilder.setPositiveButton(R.string.cancel, null);
                        AlertDialog hbbtvChooseDialog = hbbtvChooseBuilder.create();
                        hbbtvChooseDialog.show();
                    }
                }
            }
        } else if (action.getId() == 16) {
            // Opens the channel EPG for the current item's service in the timeline's bouquet. It
            // then removes the details overlay and the channel list.
            ScreenNavigator.getInstance().showChannelEpg(host.getActivity(), host.requestCode,
                    false, DreamTimelineTVView.selectedBouquet, EventDetailsFragment.currentItem.toServiceReference(), false);
            ScreenNavigator.getInstance().removeDetailsOverlay(host.getHostActivity(), host.requestCode);
            ScreenNavigator.getInstance().removeChannelList(host.getHostActivity());
        } else if (action.getId() == 10) {
            // A local download is played from its file
            if (host.downloadInfo != null) {
                EventDetailsFragment.currentItem = new BaseService();
                EventDetailsFragment.currentItem.setName(host.downloadInfo.title);
                EventDetailsFragment.currentItem.hasImage = true;
                EventDetailsFragment.currentItem.setProgressFloat(host.downloadInfo.freeMb.intValue() * 1.0F);
                EventDetailsFragment.currentItem.note = "file://" + host.downloadInfo.summary;
                EventDetailsFragment.currentItem.pinned = true;
            }
            // Playback restarts from the beginning: the progress is cleared for downloads and
            // stored items alike.
            EventDetailsFragment.currentItem.setProgress(null);
            EventDetailsFragment.currentItem.setProgressFloat(0f);
            if (host.downloadInfo == null) {
                // For a stored movie the saved position for its note is reset to 0 in the database
                // and a cursor refresh is requested asynchronously.
                AppHelper.getInstanceFor(host.getHostActivity()).database.updateMoviePosition(EventDetailsFragment.currentItem.note, EventDetailsFragment.currentItem.duration, 0f, 0);
                AppHelper.getInstanceFor(host.getHostActivity()).runAsync(null, "MOVIE_LOCATION_CURSOR_REFRESH");
            }
            TVVideoActivity.isActive = true;
            if (host.playOrPurchase()) {
                if (host.activityRef != null && host.activityRef.get() != null && host.activityRef.get() instanceof TimelineActivity) {
                    ((Activity) host.activityRef.get()).finish();
                }
            }

        } else if (action.getId() == 4) {
            // Timer actions pass a PIN gate: when password protection and settings protection are
            // both on and pin_success is not set, a step-2 PIN dialog with a per-action
            // pendingAction code (10 add, 11 delete, 12 disable, 13 enable) is shown and playback
            // relaunches; otherwise the timer call runs directly.
            if (PreferenceHelpers.getBoolean(host, "check_password_protection", false) && PreferenceHelpers.getBoolean(host, "check_password_protect_settings", false) && !PreferenceHelpers.getBoolean(host, "pin_success", false)) {
                PinDialogFragment pinDialog5 = new PinDialogFragment();
                pinDialog5.step = 2;
                pinDialog5.pendingAction = 10;
                pinDialog5.activity = host.getHostActivity();
                try {
                    pinDialog5.show(host.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e5) {
                }

                host.launchPlayback();
            } else {
                TVVideoActivity.addTimer(host.getHostActivity(), EventDetailsFragment.currentItem);
                host.launchPlayback();
            }
        } else if (action.getId() == 5) {
            if (PreferenceHelpers.getBoolean(host, "check_password_protection", false) && PreferenceHelpers.getBoolean(host, "check_password_protect_settings", false) && !PreferenceHelpers.getBoolean(host, "pin_success", false)) {
                PinDialogFragment pinDialog2 = new PinDialogFragment();
                pinDialog2.step = 2;
                pinDialog2.pendingAction = 11;
                pinDialog2.activity = host.getHostActivity();
                try {
                    pinDialog2.show(host.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e2) {
                }

                host.launchPlayback();
            } else {
                TVVideoActivity.deleteTimer(host.getHostActivity(), EventDetailsFragment.currentItem);
                host.launchPlayback();
            }
        } else if (action.getId() == 11) {
            if (PreferenceHelpers.getBoolean(host, "check_password_protection", false) && PreferenceHelpers.getBoolean(host, "check_password_protect_settings", false) && !PreferenceHelpers.getBoolean(host, "pin_success", false)) {
                PinDialogFragment pinDialog6 = new PinDialogFragment();
                pinDialog6.step = 2;
                pinDialog6.pendingAction = 12;
                pinDialog6.activity = host.getHostActivity();
                try {
                    pinDialog6.show(host.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e6) {
                }

                host.launchPlayback();
            } else {
                TVVideoActivity.disableTimer(host.getHostActivity(), EventDetailsFragment.currentItem);
                host.launchPlayback();
            }

        } else if (action.getId() == 12) {
            if (PreferenceHelpers.getBoolean(host, "check_password_protection", false) && PreferenceHelpers.getBoolean(host, "check_password_protect_settings", false) && !PreferenceHelpers.getBoolean(host, "pin_success", false)) {
                PinDialogFragment pinDialog7 = new PinDialogFragment();
                pinDialog7.step = 2;
                pinDialog7.pendingAction = 13;
                pinDialog7.activity = host.getHostActivity();
                try {
                    pinDialog7.show(host.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e7) {
                }

                host.launchPlayback();
            } else {
                TVVideoActivity.enableTimer(host.getHostActivity(), EventDetailsFragment.currentItem);
                host.launchPlayback();
            }

        } else if (action.getId() == 14) {
            // Deletions are confirmed first with the item name as message; options 1 (delete
            // download), 2 (stop and delete download) and 3 (delete movie) tell
            // SettingsDialogListener what to run when the dialog closes.
            MessageDialogFragment.showWithStrings(host.getHostActivity(), host.getHostActivity().getString(R.string.delete_download),
                    EventDetailsFragment.currentItem.getName(), host.getHostActivity().getString(R.string.yes), null,
                    host.getHostActivity().getString(R.string.no), new SettingsDialogListener(this, 1));
        } else if (action.getId() == 15) {
            MessageDialogFragment.showWithStrings(host.getHostActivity(), host.getHostActivity().getString(R.string.stop_delete_download),
                    EventDetailsFragment.currentItem.getName(), host.getHostActivity().getString(R.string.yes), null,
                    host.getHostActivity().getString(R.string.no), new SettingsDialogListener(this, 2));

        } else if (action.getId() == 8) {
            MessageDialogFragment.showWithStrings(host.getHostActivity(), host.getHostActivity().getString(R.string.delete_movie),
                    EventDetailsFragment.currentItem.getName(), host.getHostActivity().getString(R.string.yes), null,
                    host.getHostActivity().getString(R.string.no), new SettingsDialogListener(this, 3));

        } else if (action.getId() == 6) {
            // Opening settings uses the same PIN gate with pendingAction 9; unlike the timer
            // branches, neither path relaunches playback.
            if (PreferenceHelpers.getBoolean(host, "check_password_protection", false) && PreferenceHelpers.getBoolean(host, "check_password_protect_settings", false) && !PreferenceHelpers.getBoolean(host, "pin_success", false)) {
                PinDialogFragment pinDialog3 = new PinDialogFragment();
                pinDialog3.step = 2;
                pinDialog3.pendingAction = 9;
                pinDialog3.activity = host.getHostActivity();
                try {
                    pinDialog3.show(host.getFragmentManager(), "fragment_change_pin_dialog");
                } catch (Exception e3) {
                }

            } else {
                // The settings activity is started from the activity held by activityRef rather
                // than from getHostActivity().
                TVVideoActivity.isPinVerified = true;
                Intent intent = new Intent(host.getHostActivity(), SettingsTimelineActivity.class);
                ((Activity) host.activityRef.get()).startActivity(intent);
            }
        } else if (action.getId() == 9) {
            // An existing default entry has its player dropped; a missing one is replaced by a
            // placeholder keyed by the item's reference, with -1 for the numeric fields and null
            // for the other, so removeDefaultService always receives an object before playback is
            // retried through playOrPurchase.
            Broadcaster broadcaster = AppHelper.getInstanceFor(host.getHostActivity()).getDefaultService(EventDetailsFragment.currentItem.getReference());
            if (broadcaster == null) {
                broadcaster = new Broadcaster(EventDetailsFragment.currentItem.getReference(), -1, -1, -1, null, -1, -1);
            } else {
                broadcaster.player = null;
            }
            AppHelper.getInstanceFor(host.getHostActivity()).removeDefaultService(broadcaster);
            host.playOrPurchase();
        } else if (action.getId() == 7) {
            // Search the YouTube TV app for a trailer of the cleaned-up title
            String name = AppHelper.cleanTitle(EventDetailsFragment.currentItem.getName());
            if (name != null) {
                // The patterns match anywhere in the name, not only as file extensions; e.g. a
                // cleaned name "My_Film (Extended Cut).mkv" becomes "My Film " and the query "My
                // Film  Trailer", while a null name yields "null Trailer".
                name = name.replaceAll("(?i)Extended Cut", "").replace("(", "").replace(")", "").replace("_", " ").replaceAll("(?i)mp4", "").replaceAll("(?i)mkv", "").replaceAll("(?i)mov", "").replaceAll("(?i)avi", "").replace(".", "");
            }
            StringBuilder builder = new StringBuilder();
            builder.append(name);
            builder.append(" Trailer");
            String title = builder.toString();
            // The search intent targets the TV app's shell activity by class name with the query
            // in the URL; a missing package shows a notice instead, start failures are swallowed,
            // and playback relaunches in both cases.
            if (AppHelper.getInstanceFor(host.getHostActivity()).isPackageInstalled("com.google.android.youtube.tv")) {
                Intent i = new Intent("android.intent.action.SEARCH");
                i.setClassName("com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity");
                i.setData(Uri.parse("http://youtube.com/results?q=" + title));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    host.getHostActivity().startActivity(i);
                } catch (Exception e2) {
                }
            } else {
                MessageDialogFragment.showThreeButtons(host.getHostActivity(), R.string.app_youtube_title, R.string.app_not_installed_youtube, R.string.ok, null);
            }
            host.launchPlayback();
        }
    }
}
