package app.channels;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.channel.list.LoadTask;
import app.epg.AppHelper;
import app.list.AdapterCallback;
import app.model2.BaseService;
import app.model2.Selectable;
import util.AppUtils;

/**
 * Base of the cursor-backed list adapters: row views keep their holder as tag, picons are loaded
 * into the logo buttons, and a row click goes to the callback.
 */
public abstract class BaseListAdapter extends SimpleCursorAdapter {
    public static final int DEFAULT_TYPE = 0;
    /** Height of the last bound row, in pixels. */
    public static int itemHeight;

    public final Activity activity;
    public final Context context;
    public final Activity parentActivity;
    public final AppUtils host;
    public final Object listView;
    public final AdapterCallback callback;
    public String listTag;
    public LoadTask loadTask;
    public final boolean largeLogos;
    public int logoMode;
    public BaseService event;
    public Object scrollState;

    public BaseListAdapter(Activity activity, int layout, String[] from, int[] to, Activity parentActivity, AppUtils host, ListView listView, AdapterCallback callback) {
        super(activity, layout, null, from, to, 0);
        this.activity = activity;
        this.context = activity;
        this.parentActivity = parentActivity;
        this.host = host;
        this.listView = listView;
        this.callback = callback;
        this.largeLogos = activity != null && AppHelper.getInstanceFor(activity).isPiconWidthLarge();
    }

    public abstract Selectable createViewHolder(Cursor cursor, View view);

    public abstract void refresh(int position);

    public abstract int getMenuResource();

    /** The holder kept on the row view, made on the first bind of the view. */
    public Selectable getViewHolder(Cursor cursor, View view) {
        if (view.getTag() instanceof Selectable) {
            return (Selectable) view.getTag();
        }
        Selectable holder = createViewHolder(cursor, view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        if (view.getHeight() > 0) {
            itemHeight = view.getHeight();
        }
    }

    /** Marks the row of the selected item. */
    public void bindItem(View view, BaseService item) {
        view.setActivated(this.event != null && item != null && item.getReference() != null && item.getReference().equals(this.event.getReference()));
    }

    /** Loads the picon of ref into the button; false when there is none. */
    public boolean loadLogo(String ref, String name, ImageButton button, Object target, int position, boolean darkOnly, boolean large, boolean withName, int width, int logoMode) {
        if (ref == null || button == null) {
            return false;
        }
        Bitmap picon = AppHelper.getInstanceFor(this.context).loadPicon(ref, darkOnly, true);
        if (picon == null) {
            return false;
        }
        button.setImageBitmap(picon);
        return true;
    }

    /** A click selects the row's item and tells the callback. */
    public boolean onItemClick(View view, BaseService item) {
        this.event = item;
        notifyDataSetChanged();
        if (this.callback != null) {
            this.callback.onItemClick(view, item);
        }
        return true;
    }

    public void cleanup() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        changeCursor(null);
    }

    /**
     * Sets up the event action menu: the items only work on an event, so without one they are
     * disabled.
     */
    public static void setupEventMenu(Object owner, BaseService event, Menu menu, Context context, Object extra) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setEnabled(event != null);
        }
    }
}
