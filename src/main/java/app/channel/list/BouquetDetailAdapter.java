/*
 * Shows the services of one bouquet in a ListView, backed by a database cursor, and lets each row
 * be moved up, moved down or given a typed position. The constructor starts a LoadTask on the app
 * thread pool; the task calls loadCursor off the UI thread and hands the cursor back to this
 * adapter, whose rows are then bound by bindView. createViewHolder caches each row's views and the
 * cursor column indices, and buildItem turns the current cursor row into a ServiceReference. The
 * listeners created in bindView queue moves or open a position dialog. refresh saves the scroll
 * position before it reloads.
 */
package app.channel.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.epg.AppHelper;
import app.list.AdapterCallback;
import app.channels.BaseListAdapter;
import app.model2.Bouquet;
import app.model2.BaseService;
import app.model2.Selectable;
import app.model2.ServiceReference;
import app.util.AppUtils;

import de.zenrotec.dreamepg.tv.player.R;

import app.ui.ProfilePreferences;

public final class BouquetDetailAdapter extends BaseListAdapter {

    public final TextView emptyView;
    public final Bouquet bouquet;
    /**
     * Set to true in the constructor, so onItemClick always passes clicks on to the base adapter.
     */
    public final boolean editable;
    public final Drawable enabledIcon;
    public final Drawable markerIcon;

    /**
     * textView is shown instead of the list when the loaded cursor has no rows.
     */
    public BouquetDetailAdapter(final Activity activity, final String[] array, final int[] array2, final Activity adapterViewActivity, final util.AppUtils adapterViewListener, final ListView listView, final Bouquet service, final TextView textView, final AdapterCallback callback) {
        super(activity, R.layout.listitem_bouquet, array, array2, adapterViewActivity, adapterViewListener, listView, callback);
        this.listTag = "BQ_DETAIL";
        this.bouquet = service;
        this.editable = true;
        this.emptyView = textView;
        this.enabledIcon = AppHelper.getInstanceFor(activity).getDrawableForAttr(R.attr.icon_bouquets_enabled);
        this.markerIcon = AppHelper.getInstanceFor(activity).getDrawableForAttr(R.attr.icon_marker);
        (this.loadTask = new LoadTask(this, listView.getId())).executeOnExecutor(AppHelper.getInstanceFor(activity).getThreadPool(0));
    }

    /**
     * Reads name, reference and position from the cursor's current row, using the column indices
     * cached in the row's ListItemViews. The cursor must already be positioned, and selectable
     * must come from createViewHolder.
     */
    public final BaseService buildItem(final Cursor cursor, final Selectable selectable) {
        final ServiceReference bouquetDetailService = new ServiceReference();
        final ListItemViews showBouquetActivityListItemViews = (ListItemViews) selectable;
        bouquetDetailService.setName(cursor.getString(showBouquetActivityListItemViews.columnIndex));
        bouquetDetailService.setReference(cursor.getString(showBouquetActivityListItemViews.rowIndex));
        // index is the zero-based place in the bouquet. bindView uses it to decide which move
        // buttons to show, and the position listeners use it for their targets.
        bouquetDetailService.index = cursor.getInt(showBouquetActivityListItemViews.pageIndex);
        final int bouquetId = this.bouquet.rowId;
        return bouquetDetailService;
    }

    @Override
    public final void bindView(final View view, final Context context, final Cursor cursor) {
        super.bindView(view, context, cursor);
        final ListItemViews qedCursorAdapterListItemViews = (ListItemViews) this.getViewHolder(cursor, view);
        final ServiceReference s = (ServiceReference) this.buildItem(cursor, qedCursorAdapterListItemViews);
        view.setOnClickListener(new BouquetClickListener(this, view, s, 0));
        this.bindItem(view, s);
        qedCursorAdapterListItemViews.titleView.setText(cursor.getString(qedCursorAdapterListItemViews.columnIndex));
        // Marker entries get the marker icon on a wider button: 220 px with large logos, 100 px
        // otherwise. Other services try a channel logo and fall back to the bouquet icon when
        // loadLogo returns false.
        if (s.marker) {
            if (largeLogos) {
                qedCursorAdapterListItemViews.upButton.getLayoutParams().width = 220;
            } else {
                qedCursorAdapterListItemViews.upButton.getLayoutParams().width = 100;
            }
            qedCursorAdapterListItemViews.upButton.setImageDrawable(this.markerIcon);
        } else if (!this.loadLogo(cursor.getString(qedCursorAdapterListItemViews.rowIndex), cursor.getString(qedCursorAdapterListItemViews.columnIndex), qedCursorAdapterListItemViews.upButton, null, cursor.getPosition(), false, false, false, 0, this.logoMode)) {
            qedCursorAdapterListItemViews.upButton.setImageDrawable(this.enabledIcon);
        }
        qedCursorAdapterListItemViews.upButton.setOnClickListener(new BouquetClickListener(this, view, s, 1));
        // The move-up control appears only when the service is not first; index 0 hides it.
        if (s.index > 0) {
            qedCursorAdapterListItemViews.downButton.setVisibility(View.VISIBLE);
            qedCursorAdapterListItemViews.downButton.setOnClickListener(new PositionClickListener(this, s, 0));
        } else {
            qedCursorAdapterListItemViews.downButton.setVisibility(View.INVISIBLE);
        }
        // The move-down control is hidden on the last row. With 5 rows, index 4 fails the test 4 <
        // 4.
        if (s.index < this.getCount() - 1) {
            qedCursorAdapterListItemViews.menuButton.setVisibility(View.VISIBLE);
            qedCursorAdapterListItemViews.menuButton.setOnClickListener(new PositionClickListener(this, s, 1));
        } else {
            qedCursorAdapterListItemViews.menuButton.setVisibility(View.INVISIBLE);
        }
        qedCursorAdapterListItemViews.subtitleView.setVisibility(View.VISIBLE);
        // The position is shown one-based, so index 0 reads as 1. Tapping it opens the position
        // dialog.
        qedCursorAdapterListItemViews.subtitleView.setText("" + (s.index + 1));
        qedCursorAdapterListItemViews.subtitleView.setOnClickListener(new PositionClickListener(this, s, 2));
    }

    public final Cursor loadCursor() {
        final Context context = this.context;
        // Queries the bouquet's services by its row id and the profile id from ProfilePreferences.
        // It runs on the LoadTask's background thread.
        return AppHelper.getInstanceFor(context).database.queryBouquetServices(bouquet.rowId, ProfilePreferences.initInstance(context).getProfileIdIfOther());
    }

    @Override
    public final void refresh(final int n) {
        // The scroll position is saved first, under this list tag, so the task can restore it once
        // the new cursor is in place.
        AppUtils.savePosition((ListView) listView, listTag);
        (loadTask = new LoadTask(this, n)).executeOnExecutor(AppHelper.getInstanceFor(context).getThreadPool(0));
    }

    @Override
    public final Selectable createViewHolder(final Cursor cursor, final View view) {
        final ListItemViews showBouquetActivityListItemViews = new ListItemViews();
        // With a null view only the position column is looked up; the view fields and the name and
        // reference indices stay unset.
        if (view != null) {
            showBouquetActivityListItemViews.titleView = view.findViewById(R.id.eventNameLabel);
            showBouquetActivityListItemViews.subtitleView = view.findViewById(R.id.textViewPosition);
            showBouquetActivityListItemViews.upButton = view.findViewById(R.id.imageButtonLogo);
            // getColumnIndexOrThrow fails at once if the query has no servicename, serviceref or
            // pos column.
            showBouquetActivityListItemViews.columnIndex = cursor.getColumnIndexOrThrow("servicename");
            showBouquetActivityListItemViews.rowIndex = cursor.getColumnIndexOrThrow("serviceref");
            // downButton holds the up-arrow view and triggers the move to index - 1. menuButton
            // holds the down-arrow view and triggers the move to index + 1.
            showBouquetActivityListItemViews.downButton = view.findViewById(R.id.imageButtonUp);
            showBouquetActivityListItemViews.menuButton = view.findViewById(R.id.imageButtonDown);
        }
        showBouquetActivityListItemViews.pageIndex = cursor.getColumnIndexOrThrow("pos");
        return showBouquetActivityListItemViews;
    }

    @Override
    public final int getMenuResource() {
        return R.menu.menu_actionbar_bouquet_detail;
    }

    @Override
    public final boolean onItemClick(final View view, final BaseService BaseService) {
        if (this.editable) {
            super.onItemClick(view, BaseService);
            return true;
        }
        return false;
    }
}
