/*
 * Runnable that performs one main-screen action on the given fragment, picked by mode: 0 refreshes
 * the clock, 1 restarts the activity, 2 shows a styled "download added" toast, and any other mode
 * does nothing. It touches views, so it must run on the UI thread.
 */
package app.ui;

import android.widget.TextView;

import database.EpgDatabase;
import app.epg.AppHelper;

import de.zenrotec.dreamepg.MainFragmentTV;
import de.zenrotec.dreamepg.tv.player.R;

import java.util.Date;

public final class MainScreenUpdater implements Runnable
{
    public final int mode;
    public final MainFragmentTV fragment;

    public MainScreenUpdater(MainFragmentTV mainfragmenttv, int i)
    {
        mode = i;
        fragment = mainfragmenttv;
    }

    @Override
    public void run()
    {
        switch (mode)
        {
        default:
            return;

        case 2: // '\002'
            AppHelper.getInstanceFor(fragment.getActivity()).showStyledToast(fragment.getActivity(), 1, R.color.tv_brand_blue_darker, fragment.getString(R.string.download_added));
            return;

        case 1: // '\001'
            fragment.restartActivity();
            return;

        case 0: // '\0'
            break;
        }
        // The clock view shows the current time when the "show_clock" preference is true or unset,
        // and is hidden otherwise (0 is View.VISIBLE, 8 is View.GONE).
        TextView textview = (TextView)fragment.getActivity().findViewById(R.id.time_text);
        if (androidx.mediarouter.media.PreferenceHelpers.getBoolean(fragment, "show_clock", true))
        {
            textview.setText(EpgDatabase.getInstance().formatTime(new Date()));
            textview.setVisibility(0);
            return;
        } else
        {
            textview.setVisibility(8);
            return;
        }
    }
}
