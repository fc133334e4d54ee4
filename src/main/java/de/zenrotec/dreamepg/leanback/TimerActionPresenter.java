package de.zenrotec.dreamepg.leanback;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.AbstractMediaItemPresenter;

import app.epg.AppHelper;
import app.model2.ActionsWrapper;
import app.model2.BaseService;
import database.EpgDatabase;
import de.zenrotec.dreamepg.tv.player.R;

/**
 * Timer row of the timer list: title, channel and start time, with the row's actions.
 */
public final class TimerActionPresenter extends AbstractMediaItemPresenter {

    public TimerActionPresenter(final int themeResId) {
        super(themeResId);
        setHasMediaRowSeparator(true);
    }

    @Override
    public final void onBindMediaDetails(final ViewHolder vh, final Object item) {
        final BaseService timer = ((ActionsWrapper) item).service;
        final Context context = vh.view.getContext();
        vh.getMediaItemNumberView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemNumber);
        vh.getMediaItemNameView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemName);
        vh.getMediaItemDurationView().setTextAppearance(context, androidx.leanback.R.style.TextAppearance_Leanback_PlaybackMediaItemDuration);
        vh.getMediaItemNameView().setText(timer.getName());
        vh.view.findViewById(R.id.layoutPicon).setVisibility(View.VISIBLE);
        vh.view.findViewById(R.id.imagePicon).setVisibility(View.GONE);
        vh.view.findViewById(R.id.piconText).setVisibility(View.VISIBLE);
        final TextView when = (TextView) vh.view.findViewById(R.id.piconText);
        if (timer.getStartTime() != null) {
            when.setText(AppHelper.getInstanceFor(context).formatDateFull(timer.getStartTime(), true, false, true, false, false, true) + " " + EpgDatabase.getInstance().formatTime(timer.getStartTime()));
        } else {
            when.setText("");
        }
        final TextView details = (TextView) vh.view.findViewById(R.id.mediaItemNameDetails);
        details.setText(timer.getServiceName());
        details.setVisibility(View.VISIBLE);
        vh.view.findViewById(R.id.progressBarEvent).setVisibility(View.GONE);
        vh.view.findViewById(R.id.progressBarEventSmall).setVisibility(View.GONE);
        vh.view.findViewById(R.id.mediaItemNameAfter).setVisibility(View.GONE);
        vh.view.findViewById(R.id.placeHolderView).setVisibility(View.VISIBLE);
    }
}
