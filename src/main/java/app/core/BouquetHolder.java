package app.core;

import android.app.Activity;

import app.channel.list.ChannelListTask;
import app.model2.BaseService;
import app.model2.Bouquet;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The channel list of one bouquet for the channel list overlay. The list is built in the
 * background by ChannelListTask, which replaces channels and posts CHANNEL_DATA_AVAILABLE.
 */
public class BouquetHolder {
    public final Activity activity;
    public final Bouquet bouquet;
    public CopyOnWriteArrayList channels;

    public BouquetHolder(Activity activity, Bouquet bouquet) {
        this.activity = activity;
        this.bouquet = bouquet;
    }

    /**
     * The channels built so far; the first call starts building them and returns an empty list.
     */
    public final CopyOnWriteArrayList getChannels(Bouquet bouquet, BaseService current) {
        if (this.channels == null) {
            this.channels = new CopyOnWriteArrayList();
            refreshChannels(this.activity, bouquet != null ? bouquet : this.bouquet, false);
        }
        return this.channels;
    }

    /**
     * Rebuilds the list in the background; withNowNext also queues a now/next EPG update.
     */
    public final void refreshChannels(Activity activity, Bouquet bouquet, boolean withNowNext) {
        if (bouquet != null) {
            new ChannelListTask(this, activity, bouquet, withNowNext).execute();
        }
    }
}
