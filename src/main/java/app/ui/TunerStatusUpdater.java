/*
 * Refreshes the main screen's status header from one TimerStatus snapshot and then starts the
 * fragment's next load task. It sets the profile label, the signal icon and up to four tuner icons
 * showing record, free or occupied states. It also sets whether the tuner and profile areas are
 * visible, and sizes the clock layout by what remains visible. When the snapshot reports offline,
 * the tuner area is hidden, the label reads the offline text with the profile name, and a
 * TunerInfoTask(5) is queued for later. It touches views, so it must run on the UI thread.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.epg.AppHelper;
import app.model2.TimerStatus;
import app.task.TaskManager;
import app.task.TunerInfoTask;

import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tv.player.R;

public final class TunerStatusUpdater implements Runnable
{

    public final MainFragmentTV fragment;
    /**
     * The status snapshot this run renders; the field is final, so a newer status needs a new
     * updater.
     */
    public final TimerStatus tunerInfo;
    public final ImageView signalIcon;
    /**
     * The four tuner icons are fixed slots 0 to 3, so at most four tuners are ever shown.
     */
    public final ImageView tunerIcon0;
    public final ImageView tunerIcon1;
    public final ImageView tunerIcon2;
    public final ImageView tunerIcon3;

    public TunerStatusUpdater(MainFragmentTV mainfragmenttv, TimerStatus timerstatus, ImageView imageview, ImageView imageview1, ImageView imageview2, ImageView imageview3, ImageView imageview4)
    {
        fragment = mainfragmenttv;
        tunerInfo = timerstatus;
        signalIcon = imageview;
        tunerIcon0 = imageview1;
        tunerIcon1 = imageview2;
        tunerIcon2 = imageview3;
        tunerIcon3 = imageview4;
    }

    @Override
    public final void run()
    {
        // Tuner icons are shown only when the "tunerstate" preference is true or unset, and the
        // offline branch can override this to false.
        boolean showTunerState = androidx.mediarouter.media.PreferenceHelpers.getBoolean(fragment, "tunerstate", true);
        boolean showProfile;
        try
        {
            // With activeProfile 0, no label text is set and the label stays hidden unless the
            // offline branch forces it on.
            if (ProfilePreferences.getInstance().activeProfile != 0)
            {
                TextView textview = (TextView)fragment.getActivity().findViewById(R.id.profile_text);
                String s = ProfilePreferences.getInstance().getActiveProfileName();
                // With debug logging on, the profile id is appended; for example, "Home" with id 3
                // becomes "Home (3)".
                if (AppHelper.debugLogging)
                {
                    s = (new StringBuilder()).append(s).append(" (").append(ProfilePreferences.getInstance().activeProfile).append(")").toString();
                }
                textview.setText(s);
                showProfile = true;
            } else
            {
                showProfile = false;
            }
            if (tunerInfo.offline)
            {
                // A tuner that is also offline gets its own icon; otherwise the no-internet icon
                // is used.
                if (tunerInfo.tunerOffline)
                {
                    signalIcon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_offline));
                } else
                {
                    signalIcon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_signal_wifi_nointernet_white_18dp));
                }
                signalIcon.setVisibility(0);
                ((TextView)fragment.getActivity().findViewById(R.id.profile_text)).setText((new StringBuilder()).append(fragment.getString(R.string.offline)).append(": ").append(ProfilePreferences.getInstance().getActiveProfileName()).toString());
                // A new TunerInfoTask(5) is queued with a delay of 10000 in the task manager's
                // units. The tuner area is then hidden, and the profile label is forced visible to
                // carry the offline text.
                TaskManager.getInstanceForActivity(fragment.getActivity()).addTaskDelayed(new TunerInfoTask(5), 10000);
                showTunerState = false;
                showProfile = true;
            } else
            {
                boolean showSignal = !tunerInfo.tunerOffline;
                // One-time default: the first online run with "default_buffer_set" unset marks it
                // as set. It stores "settings_buffer" as 1000 when the tuner is online or 500 when
                // it is offline; later runs leave the buffer alone.
                if (!ProfilePreferences.initInstance(fragment.getActivity()).getBoolean2("default_buffer_set", false))
                {
                    ProfilePreferences.initInstance(fragment.getActivity()).putBoolean("default_buffer_set", true);
                    ProfilePreferences.initInstance(fragment.getActivity()).putInt(showSignal ? 1000 : 500, "settings_buffer");
                }
                // The signal level picks the icon: 0 gives the no-internet icon, 1 to 3 give that
                // many bars, and any other value, including 5 or a negative number, gives four
                // bars.
                if (tunerInfo.signalLevel == 0)
                {
                    signalIcon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_signal_wifi_nointernet_white_18dp));
                } else
                if (tunerInfo.signalLevel == 1)
                {
                    signalIcon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_signal_wifi_1_bar_white_18dp));
                } else
                if (tunerInfo.signalLevel == 2)
                {
                    signalIcon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_signal_wifi_2_bar_white_18dp));
                } else
                if (tunerInfo.signalLevel == 3)
                {
                    signalIcon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_signal_wifi_3_bar_white_18dp));
                } else
                {
                    signalIcon.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.ic_signal_wifi_4_bar_white_18dp));
                }
                int recordingCount = tunerInfo.recordingTuners.size();
                signalIcon.setVisibility(showSignal ? 0 : 8);
                int tunerCount = tunerInfo.tunerCount;
                // Icon slots are shown up to the tuner count. For example, tunerCount 2 shows
                // slots 0 and 1 and hides 2 and 3, while a count of 4 or more shows all four.
                tunerIcon0.setVisibility(tunerCount > 0 ? 0 : 8);
                tunerIcon1.setVisibility(tunerCount > 1 ? 0 : 8);
                tunerIcon2.setVisibility(tunerCount > 2 ? 0 : 8);
                tunerIcon3.setVisibility(tunerCount > 3 ? 0 : 8);
                // The first recordingCount slots get the record icon and the rest get the free
                // icon. For example, one recording marks slot 0 as recording and slots 1 to 3 as
                // free.
                if (recordingCount > 0)
                {
                    tunerIcon0.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_record));
                } else
                {
                    tunerIcon0.setImageDrawable(fragment.getResources().getDrawable(R.drawable.tuner_free));
                }
                if (recordingCount > 1)
                {
                    tunerIcon1.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_record));
                } else
                {
                    tunerIcon1.setImageDrawable(fragment.getResources().getDrawable(R.drawable.tuner_free));
                }
                if (recordingCount > 2)
                {
                    tunerIcon2.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_record));
                } else
                {
                    tunerIcon2.setImageDrawable(fragment.getResources().getDrawable(R.drawable.tuner_free));
                }
                if (recordingCount > 3)
                {
                    tunerIcon3.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_record));
                } else
                {
                    tunerIcon3.setImageDrawable(fragment.getResources().getDrawable(R.drawable.tuner_free));
                }
                // The first tuner after the recording ones is shown as occupied by live TV
                if (!tunerInfo.streaming && !tunerInfo.paused)
                {
                    // Only the slot right after the recording ones turns occupied; for example,
                    // two recordings mark slot 2. With four or more recordings, no slot changes.
                    if (recordingCount == 0)
                    {
                        tunerIcon0.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_occupied));
                    }
                    if (recordingCount == 1)
                    {
                        tunerIcon1.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_occupied));
                    }
                    if (recordingCount == 2)
                    {
                        tunerIcon2.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_occupied));
                    }
                    if (recordingCount == 3)
                    {
                        tunerIcon3.setImageDrawable(fragment.getActivity().getResources().getDrawable(R.drawable.tuner_occupied));
                    }
                }
            }
            // The tuner area and the profile label take their visibility from the two flags as the
            // branches above left them.
            if (showTunerState)
            {
                fragment.getActivity().findViewById(R.id.tunerLayout).setVisibility(0);
            } else
            {
                fragment.getActivity().findViewById(R.id.tunerLayout).setVisibility(8);
            }
            if (showProfile)
            {
                fragment.getActivity().findViewById(R.id.profile_text).setVisibility(0);
            } else
            {
                fragment.getActivity().findViewById(R.id.profile_text).setVisibility(8);
            }
            // With both areas hidden, the clock layout takes the full height and the time grows to
            // 35 sp. Otherwise it wraps its content with a top margin of 10 and a 23 sp time.
            if (!showTunerState && !showProfile)
            {
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, -1);
                layoutparams.gravity = 0x800013;
                fragment.getActivity().findViewById(R.id.time_layout).setLayoutParams(layoutparams);
                ((TextView)fragment.getActivity().findViewById(R.id.time_text)).setTextSize(2, 35F);
            } else
            {
                LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(-2, -2);
                layoutparams1.gravity = 0x800013;
                layoutparams1.topMargin = 10;
                fragment.getActivity().findViewById(R.id.time_layout).setLayoutParams(layoutparams1);
                ((TextView)fragment.getActivity().findViewById(R.id.time_text)).setTextSize(2, 23F);
            }
            // A fresh DelayedActionTask replaces the fragment's loadTask and runs on AppHelper's
            // thread pool 0. Any exception earlier in the block ends the run silently, and this
            // task is then not started.
            fragment.loadTask = new DelayedActionTask(fragment);
            MainFragmentTV mainfragmenttv = fragment;
            mainfragmenttv.loadTask.executeOnExecutor(AppHelper.getInstanceFor(mainfragmenttv.getActivity()).getThreadPool(0), new Void[0]);
        }
        catch (Exception exception)
        {
            return;
        }
    }
}
