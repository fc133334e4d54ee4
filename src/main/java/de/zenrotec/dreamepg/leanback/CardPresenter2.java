/*
 * Binds Leanback browse cards for several item kinds: services (channels, recordings and special
 * navigation entries), download entries and program entries with remote logos. onCreateViewHolder
 * reads three theme colours into static fields, builds the card view and paints it unselected
 * through setCardSelected, which reads those same statics. onBindViewHolder resets the card size,
 * then branches on the item's type and, for services, on reserved '#' names that draw fixed
 * navigation cards and return early. onUnbindViewHolder drops the badge and main image, so each
 * bind must set any image it wants shown.
 */
package de.zenrotec.dreamepg.leanback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.media.e_2;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.preference.R;
import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import app.channels.BouquetRowAdapter;
import app.channels.MovieRowAdapter;
import database.EpgDatabase;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.ProgramData;
import app.model2.StorageInfo;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;

import java.util.Date;
import java.util.Set;

/**
 * A CardPresenter is used to generate Views and bind Objects to them on demand.
 * It contains an Image CardView
 */
public final class CardPresenter2 extends Presenter {
    /**
     * Static, so every presenter instance and the static setCardSelected share them; they are
     * rewritten from the activity's theme each time onCreateViewHolder runs.
     */
    public static int selectedBackgroundColor;
    public static int outerColor;
    public static int backgroundColor;

    /**
     * Width, height and focused width are fixed per presenter; the navigation cards override them
     * with 200 on the view itself, not in these fields.
     */
    public final int cardWidth;
    public final int cardHeight;
    public final int selectedCardWidth;
    public final boolean compactMode;
    public final Activity activity;
    public boolean isTv = false;

    /**
     * Uses 450 as the width a card grows to when selected.
     */
    public CardPresenter2(Activity activity) {
        this(activity, 450);
    }

    /**
     * selectWidth only sets the focused width; the unfocused size stays 320 by 176.
     */
    public CardPresenter2(Activity activity, int selectWidth) {
        this.activity = activity;
        // Read once per presenter and later used to choose badges for services.
        isTv = (e_2.A());
        cardWidth = 320;
        cardHeight = 176;
        selectedCardWidth = selectWidth;
        compactMode = false;
    }

    /**
     * Only the card background depends on selected; the info field and the channel field layout
     * always get outerColor. If either lookup fails, for example because findViewById returns
     * null, the exception is ignored and any later step is skipped, so a missing info field also
     * leaves the channel field uncoloured. The colours must already have been loaded by
     * onCreateViewHolder, or the static fields still hold 0.
     */
    public static void setCardSelected(ChannelImageCardView v, boolean selected) {
        try {
            v.setBackgroundColor(selected ? selectedBackgroundColor : backgroundColor);
            final View infoField = v.findViewById(R.id.info_field);
            infoField.setBackgroundColor(outerColor);

            final View channelFieldLayout = v.findViewById(de.zenrotec.dreamepg.tv.player.R.id.channelfieldlayout);
            channelFieldLayout.setBackgroundColor(outerColor);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Every item type paints the same ChannelImageCardView, and views are recycled, so each branch
     * has to set the text, progress and images it needs. Navigation cards return early before the
     * badge and poster steps at the end of the service branch.
     */
    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        ChannelImageCardView cardView = (ChannelImageCardView) viewHolder.view;

        // The default size is restored on every bind because a recycled view may still carry the
        // 200-wide size of a navigation card.
        cardView.setWidth(cardWidth);
        cardView.setWidthSelected(selectedCardWidth);
        cardView.setHeight(cardHeight);
        cardView.setMainImageDimensions(cardWidth, cardHeight);

        if (item instanceof BaseService) {
            BaseService s = (BaseService) item;

            // A long-click listener is attached only for names with no '#', plus the one exception
            // CHANNELLIST#. A null name or any other '#' name clears the listener, so a recycled
            // view cannot keep a handler for the wrong item.
            if (s.getName() != null && ("CHANNELLIST#".equals(s.getName()) || !(s.getName().contains("#")))) {
                cardView.setOnLongClickListener(new CardLongClickListener(this, s));
            } else {
                cardView.setOnLongClickListener(null);
            }

            // Services with content use this text layout; all others fall to the channel layout in
            // the else branch.
            if (s.hasContent()) {
                // First choice is a percentage: with progressFraction 42.7 the bar gets max 100
                // and progress 42, since intValue truncates.
                if (s.progressFraction != null && s.progressFraction > 0) {
                    cardView.setProgressMax(100);
                    cardView.setProgress(s.progressFraction.intValue());
                    cardView.setProgressVisible(true);
                } else if (s.hasProgress && (s.duration / 60) > 0) {
                    final int timer = (int) (s.duration / 60);

                    cardView.setProgressMax(timer);
                    cardView.setProgress(s.progress);
                    cardView.setProgressVisible(true);
                } else if (s.getName() != null && !s.getName().contains("#")) {
                    cardView.setProgressMax(100);
                    cardView.setProgress(0);
                    cardView.setProgressVisible(true);
                } else {
                    cardView.setProgressVisible(false);
                }

                cardView.setTitleText(s.getDisplayName());

                // The prefix is the formatted start date plus a space, or empty when there is no
                // start time, so the content text reads either "<date> <service>" or just the
                // service name.
                String pref = "";
                if (s.startTime != null) {
                    pref = EpgDatabase.getDateFormatter().format(s.startTime) + " ";
                }

                cardView.setContentText(pref + s.getServiceName());

                // Compact mode puts the dated service name in the channel line, hides the content
                // line and gives the title two lines. Otherwise the channel line shows a fixed
                // label.
                if (compactMode) {
                    cardView.setChannelText(pref + s.getServiceName());
                    final View textView = cardView.findViewById(androidx.leanback.R.id.content_text);
                    textView.setVisibility(View.GONE);
                    final TextView titleTextView = cardView.findViewById(R.id.title_text);
                    titleTextView.setLines(2);
                } else {
                    cardView.setChannelText(activity.getString(de.zenrotec.dreamepg.tv.player.R.string.card_movie));
                }
            } else {
                // The channel number is prefixed, as in "12 - Name", only when the
                // show_channel_no_card preference is on (default true) and the number is positive.
                if (ProfilePreferences.initInstance(activity).getBoolean2("show_channel_no_card", true) && s.number > 0) {
                    cardView.setChannelText(s.number + " - " + s.getServiceName());
                } else {
                    cardView.setChannelText(s.getServiceName());
                }

                cardView.setTitleText(s.getDisplayName());

                // The max is duration / 60. Progress is the minutes since the start: a start 30
                // minutes ago gives 1,800,000 ms, then 1800 s, then 30. With duration 5400 that
                // fills 30 of 90. The bar is shown only when a start time exists.
                cardView.setProgressMax((int) (s.duration / 60));
                Date startDate = s.startTime;
                final Date now = new Date();
                cardView.setProgress(startDate == null ? 0 : Long.valueOf(now.getTime() - startDate.getTime()).intValue() / 1000 / 60);
                cardView.setProgressVisible(s.startTime != null);

                // The content line shows the parent's display name. When the parent has a start
                // time and a non-blank name, it is prefixed with the parent's start time. A null
                // or blank name, or a missing start time, is passed through unchanged.
                if (s.parent != null) {
                    final String channelSubTitle = s.parent.getDisplayName();
                    final String contentTextHelper = (s.parent.startTime == null || channelSubTitle == null || (channelSubTitle.trim().length() <= 0)) ? channelSubTitle : EpgDatabase.getTimeFormatter().format(s.parent.startTime)
                            + " "
                            + channelSubTitle;
                    cardView.setContentText(contentTextHelper);
                } else {
                    cardView.setContentText(null);
                }
            }

            Bitmap poster;
            // Because of the short-circuit, s.poster is read only for content items. Channels, and
            // content items with no poster, fall back to the picon looked up by the service
            // reference, which may still be null.
            if (!s.hasContent() || (poster = s.poster) == null) {
                poster = AppHelper.getInstanceFor(activity).loadPicon(s.getReference(), false, false);
            }

            // Reserved names below each draw a fixed navigation card and return before the badge
            // and poster steps. Each shrinks the card to 200 wide with the same focused width, so
            // it does not grow on focus, while the height stays at cardHeight.
            if ("REFRESH#".equals(s.getName())) {
                // When the note is in MovieRowAdapter.pendingData, the card shows the in-progress
                // texts and icon instead of the idle ones.
                if (MovieRowAdapter.pendingData.contains(s.note)) {
                    cardView.setContentText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.refresh_directory_3_progress));
                    cardView.setTitleText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.refresh_directory_2_progress));

                    cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.refresh_progress_large));
                } else {
                    cardView.setContentText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.refresh_directory_3));
                    cardView.setTitleText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.refresh_directory_2));

                    cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.refresh_large));
                }

                // Cleared here because this path returns before the later badge logic could
                // overwrite a badge left from an earlier bind.
                cardView.setBadgeImage(null);

                cardView.setChannelText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.refresh_directory_1));

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if ("LIST#".equals(s.getName())) {
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_sort_large));

                cardView.setBadgeImage(null);

                cardView.setChannelText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_list_1));
                cardView.setTitleText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_list_2));
                cardView.setContentText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_list_3));

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if ("FOLDER_SUBDIR#".equals(s.getName())) {
                // Both preference sets are copied before reading. A folder counts as locked only
                // when its reference is in protected_dirs and not in unlocked_dirs, and a locked
                // folder gets a different icon.
                final Set<String> lockedDirs = androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "protected_dirs");
                final Set<String> unlockedDirs = androidx.mediarouter.media.PreferenceHelpers.copyStringSet(ProfilePreferences.getInstance(), "unlocked_dirs");

                final boolean folderLocked = lockedDirs.contains(s.getReference()) && !unlockedDirs.contains(s.getReference());

                if (folderLocked) {
                    cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_verified_user_large));
                } else {
                    cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_folder_large));
                }

                cardView.setBadgeImage(null);

                cardView.setChannelText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_folder_1));
                cardView.setTitleText(s.note);
                cardView.setContentText(null);

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if ("FOLDER_MENU#".equals(s.getName())) {
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_folder_new_large));

                cardView.setBadgeImage(null);

                // The channel line puts the service reference in front of the localized label.
                cardView.setChannelText(s.getReference() + " " + activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_menu_folder_1));
                cardView.setTitleText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_menu_folder_2));
                cardView.setContentText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_menu_folder_3));

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if ("FOLDER_BACK#".equals(s.getName())) {
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_subdirectory_large));

                cardView.setBadgeImage(null);

                cardView.setChannelText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.back_folder_1));
                // When the reference equals the default movie directory from AppHelper, the title
                // uses the default-location string instead of the note.
                if (s.getReference().equals(AppHelper.getInstanceFor(activity).getMovieDir(true))) {
                    cardView.setTitleText(activity.getString(de.zenrotec.dreamepg.tv.player.R.string.location_default));
                } else {
                    cardView.setTitleText(s.note);
                }
                cardView.setContentText(null);

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if ("FOLDER_CLOSE#".equals(s.getName())) {
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_folder_open_large));

                cardView.setBadgeImage(null);

                cardView.setChannelText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.close_folder_1));
                cardView.setTitleText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.close_folder_2));
                cardView.setContentText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.close_folder_3));

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if ("TIMELINE#".equals(s.getName())) {
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_view_list_white_48dp));

                cardView.setBadgeImage(null);

                cardView.setChannelText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_timeline_1));
                cardView.setTitleText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_timeline_2));
                cardView.setContentText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_timeline_3));

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if ("GROUP#".equals(s.getName())) {
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_view_day_white_48dp));

                cardView.setBadgeImage(null);

                cardView.setChannelText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_bqs_1));
                cardView.setTitleText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_bqs_2));
                cardView.setContentText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_bqs_3));

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if ("CHANNELLIST#".equals(s.getName())) {
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.ic_sort_large));

                cardView.setBadgeImage(null);

                cardView.setChannelText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_channellist_1));
                cardView.setTitleText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_channellist_2));
                cardView.setContentText(activity.getResources().getString(de.zenrotec.dreamepg.tv.player.R.string.open_channellist_3));

                int scaledWidth = 200;
                int scaledHeight = 176;

                cardView.setWidth(scaledWidth);
                cardView.setWidthSelected(scaledWidth);
                cardView.setHeight(cardHeight);
                cardView.setMainImageDimensions(scaledWidth, scaledHeight);
                return;
            } else if (s.hasContent()) {
                if (isTv) {
                    cardView.setBadgeImage(activity.getResources().getDrawable(2131231451));
                } else if (MovieRowAdapter.movieData.contains(s.summary)) {
                    cardView.setBadgeImage(activity.getResources().getDrawable(2131231451));
                } else {
                    cardView.setBadgeImage(activity.getResources().getDrawable(2131231419));
                }
            } else if (!isTv && !BouquetRowAdapter.openAdapters.contains(s.getReference())) {
                cardView.setBadgeImage(activity.getResources().getDrawable(2131231419));
            }

            // With no poster and no picon, a built-in movie or channel drawable is chosen by
            // hasContent.
            if (poster == null) {
                if (s.hasContent()) {
                    cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.movie_large));
                } else {
                    cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.channel_large));
                }
            } else {
                cardView.setMainImage(new BitmapDrawable(poster));
            }
        } else if (item instanceof StorageInfo) {
            // Download item
            final StorageInfo file = (StorageInfo) item;

            // freeMb is drawn as progress against a fixed max of 100.
            cardView.setProgressMax(100);
            cardView.setProgress(file.freeMb);
            cardView.setProgressVisible(true);

            cardView.setChannelText(activity.getString(de.zenrotec.dreamepg.tv.player.R.string.download));
            cardView.setTitleText(file.title);

            // Rank 9 marks a finished download: the content line gets the size text, and the picon
            // for file.note is used as the image when one loads. A negative rank shows file.name
            // with warning icons. Any other rank shows the downloading text and icons.
            if (file.getRank() == 9) {
                cardView.setContentText(activity.getString(de.zenrotec.dreamepg.tv.player.R.string.download_completed) + " (" + file.getSizeText() + ")");
                cardView.setBadgeImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.baseline_download_for_offline_white_48));

                Bitmap poster = AppHelper.getInstanceFor(activity).loadPicon(file.note, false, false);
                if (poster != null) {
                    cardView.setMainImage(new BitmapDrawable(poster));
                } else {
                    cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.baseline_download_for_offline_white_48));
                }
            } else if (file.getRank() < 0) {
                cardView.setContentText(file.name);
                cardView.setBadgeImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.baseline_warning_amber_white_48));
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.baseline_warning_amber_white_48));
            } else {
                cardView.setContentText(activity.getString(de.zenrotec.dreamepg.tv.player.R.string.downloading_file) + " " + file.getSizeText());
                cardView.setBadgeImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.baseline_downloading_white_48));
                cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.baseline_downloading_white_48));
            }
        } else if (item instanceof ProgramData) {
            final ProgramData pd = (ProgramData) item;
            // Program entries never show progress; the max is set only so the bar stays consistent
            // when the view is reused.
            cardView.setProgressMax(100);
            cardView.setProgressVisible(false);

            cardView.setChannelText("HbbTV");
            cardView.setTitleText(pd.title);

            cardView.setMainImage(activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.baseline_downloading_white_48));

            // The badge is added only while the purchase is not unlocked, and only for titles that
            // neither equal one fixed name nor contain "EPG". Otherwise the badge keeps the null
            // set by onUnbindViewHolder.
            if (!MenuCursors.getInstance().isPurchaseUnlocked()) {
                if (!"ARD Portal".equals(pd.title) && !pd.title.contains("EPG")) {
                    cardView.setBadgeImage(activity.getResources().getDrawable(2131231419));
                }
            }

            // Logos load only when the check_usepicons preference is on (default true). Otherwise
            // the downloading drawable set above stays as the main image.
            if (ProfilePreferences.initInstance(activity).getBoolean2("check_usepicons", true)) {
                // channelName is taken as the logo address. A value that does not start with
                // "http" is treated as a name and appended to a fixed base URL.
                String imageURL = pd.channelName;

                if (!imageURL.startsWith("http")) {
                    imageURL = "https://logos.example/hbbtv/logo/".concat(imageURL);
                }

                // Glide loads asynchronously into the card's main image view and shows the channel
                // drawable until then. The ObjectKey signature built from the hbbtv_update
                // preference becomes part of Glide's cache key, so changing that value makes
                // cached logos load again. Any exception while starting the request is swallowed,
                // leaving the placeholder or earlier image.
                try {
                    final Drawable placeHolderDrawable = activity.getResources().getDrawable(de.zenrotec.dreamepg.tv.player.R.drawable.channel_large);
                    Glide.with(activity).load(imageURL)
                            .signature(new ObjectKey(ProfilePreferences.initInstance(activity).getString3("hbbtv_update", "1")))
                            .transition(new DrawableTransitionOptions())
                            .apply(new RequestOptions().placeholder(placeHolderDrawable))
                            .listener(new LogoLoadListener(imageURL))
                            .into(cardView.getMainImageView());
                } catch (Exception e) {

                }
            }
        } else {
            // Any other item type gets fixed placeholder text and the default image size, with no
            // image set.
            final ChannelImageCardView cardView2 = (ChannelImageCardView) viewHolder.view;

            cardView2.setTitleText("Title");
            cardView2.setContentText("Text");

            cardView2.setMainImageDimensions(cardWidth, cardHeight);
        }
    }

    /**
     * The three colours are read from the current theme before setCardSelected runs, because that
     * method paints with the static fields. They are written again for every new view.
     */
    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        backgroundColor = AppHelper.getInstanceFor(activity).getColor2(de.zenrotec.dreamepg.tv.player.R.attr.cardview_background);
        selectedBackgroundColor = AppHelper.getInstanceFor(activity).getColor2(de.zenrotec.dreamepg.tv.player.R.attr.cardview_selected_background);
        outerColor = AppHelper.getInstanceFor(activity).getColor2(de.zenrotec.dreamepg.tv.player.R.attr.cardview_outer);

        parent.getResources().getDrawable(2131231245);

        // Must be a ChannelImageCardView, since every bind casts viewHolder.view to ChannelImageCardView.
        ChannelImageCardView cardView = new DataUpdateCheckListener(parent.getContext());
        // Both focus flags are set so the card can take focus from remote keys and from touch,
        // which is what drives the selected width and colours.
        cardView.setFocusable(true);
        cardView.setFocusableInTouchMode(true);
        // A new card always starts in the unselected colours.
        setCardSelected(cardView, false);

        return new ViewHolder(cardView);
    }

    /**
     * Badge and main image are set to null so a recycled card does not show the previous item's
     * pictures. Binds that skip setting a badge rely on this.
     */
    @Override
    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        ChannelImageCardView cardView = (ChannelImageCardView) viewHolder.view;
        cardView.setBadgeImage(null);
        cardView.setMainImage(null);
    }
}
