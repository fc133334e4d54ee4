package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import de.zenrotec.dreamepg.tv.player.R;

/**
 * Chip button owned by a CardPresenter; the presenter's activity reference supplies the
 * resources, theme and colours.
 */
public final class ChipCardView extends ButtonView
{
    public final CardPresenter owner;

    public ChipCardView(CardPresenter leanbackEvent, Context context)
    {
        super(context);

        this.owner = leanbackEvent;
    }

    @Override
    public void setSelected(boolean selected)
    {
        CardPresenter leanbackEvent = owner;

        // Selected chips use chiptv_selected and other chips use chiptv_trans. The drawable is
        // loaded with the activity's theme.
        Drawable drawable = ResourcesCompat.getDrawable(((Activity) leanbackEvent.activityRef.get()).getResources(), selected ? R.drawable.chiptv_selected :
            R.drawable.chiptv_trans, ((Activity) leanbackEvent.activityRef.get()).getTheme());

        int finalTrans = app.epg.AppHelper.getInstanceFor((Context) leanbackEvent.activityRef.get()).getColor2(R.attr.main_background);

        // The outer background uses CardPresenter's shared static colour. The back view is
        // reloaded from main_background on every change.
        setBackgroundColor(CardPresenter.backgroundColor);

        findViewById(androidx.media.R.id.title).setBackground(drawable);
        findViewById(R.id.back).setBackgroundColor(finalTrans);

        // Backgrounds are set before the base class updates its selected state.
        super.setSelected(selected);
    }
}
