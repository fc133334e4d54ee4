/*
 * Presenter that renders MenuEntry items into fixed-size ChannelCardView cards. Each
 * onCreateViewHolder reads three colours from the theme attributes of the held activity and stores
 * them in static fields. Those fields are shared by every presenter instance and read by
 * applyColors, ChannelCardView and ChipCardView. Colours therefore exist only after a first view
 * holder has been created, and the most recent creation wins.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.preference.R;
import androidx.leanback.widget.Presenter;

import app.ui.MenuCursors;

import java.lang.ref.WeakReference;

/**
 * Leanback Card Presenter
 *
 */
public final class CardPresenter extends Presenter
{
    /**
     * All three colours stay 0 until onCreateViewHolder first runs.
     */
    public static int selectedBackgroundColor;
    public static int outerColor;
    public static int backgroundColor;
    /**
     * Weak, so the presenter does not keep the activity alive; each use calls get() for the
     * activity's context, resources and theme.
     */
    public final WeakReference activityRef;
    public final int cardWidth;
    public final int cardHeight;
    public final int selectedCardWidth;

    /**
     * Every card is 250 by 176, and the selected width equals the normal width, so cards do not
     * widen on focus.
     */
    public CardPresenter(Activity activity)
    {
        activityRef = new WeakReference<>(activity);

        MenuCursors.getInstance().isPurchaseUnlocked();
        cardWidth = 250;
        cardHeight = 176;
        selectedCardWidth = 250;
    }

    /**
     * Only the card's own background depends on selection; info_field and channelfieldlayout
     * always get outerColor. Any exception, such as a missing child view returned as null, is
     * caught so colouring never interrupts binding.
     */
    public static void applyColors(ChannelImageCardView cardview, boolean isSelected)
    {

        try
        {
            cardview.setBackgroundColor(isSelected ? selectedBackgroundColor : backgroundColor);

            cardview.findViewById(R.id.info_field).setBackgroundColor(outerColor);

            cardview.findViewById(de.zenrotec.dreamepg.tv.player.R.id.channelfieldlayout).setBackgroundColor(outerColor);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Non-MenuEntry items still get the size settings but no text or images.
     */
    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item)
    {
        ChannelImageCardView cardView = (ChannelImageCardView) viewHolder.view;

        cardView.setWidth(cardWidth);
        cardView.setWidthSelected(selectedCardWidth);
        cardView.setHeight(cardHeight);
        cardView.setMainImageDimensions(cardWidth, cardHeight);

        if (item instanceof app.model2.MenuEntry)
        {
            app.model2.MenuEntry entry = (app.model2.MenuEntry) item;
            cardView.setTitleText(entry.title);
            cardView.setChannelText(entry.channel);
            cardView.setContentText(entry.content);
            cardView.setMainImage(entry.image);
            cardView.setProgressVisible(false);
            cardView.setSettingCardBottomStyle(true);
        }
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent)
    {
        // The statics are refreshed on every creation, so the theme of the most recent activity
        // applies to all existing cards.
        backgroundColor = app.epg.AppHelper.getInstanceFor((Context) activityRef.get()).getColor2(de.zenrotec.dreamepg.tv.player.R.attr.cardview_background);
        selectedBackgroundColor = app.epg.AppHelper.getInstanceFor((Context) activityRef.get()).getColor2(de.zenrotec.dreamepg.tv.player.R.attr.cardview_selected_background);
        outerColor = app.epg.AppHelper.getInstanceFor((Context) activityRef.get()).getColor2(de.zenrotec.dreamepg.tv.player.R.attr.cardview_outer);

        try
        {
            parent.getResources().getDrawable(2131231245);
        }
        catch (Exception e)
        {
            ((Activity) activityRef.get()).getResources().getDrawable(2131231245);
        }

        // A ChannelCardView is created so that selection changes re-run applyColors.
        ChannelImageCardView cardView = new ChannelCardView((Context) activityRef.get());

        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);

        // New cards start with the unselected colours.
        applyColors(cardView, false);

        return new Presenter.ViewHolder(cardView);
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder)
    {
        ChannelImageCardView cardView = (ChannelImageCardView) viewHolder.view;

        // Clears both images so a recycled card does not show the previous entry's pictures.
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
