package app.list;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.zenrotec.dreamepg.tv.player.R;
import util.AppUtils;

import java.util.HashMap;

/**
 * One page of an EPG pager: it shows the list of the page in its layout and keeps the adapters of
 * the pages it has built, by page index.
 */
public abstract class BaseFragment extends Fragment implements EpgListController {
    public final AppUtils host;
    public Activity activity;
    public View rootView;
    public final HashMap adapters = new HashMap();

    public BaseFragment(AppUtils host, int pageIndex) {
        this.host = host;
        setPageIndex(pageIndex);
    }

    public abstract void bindItemView(View view, boolean adapterCreated, int position, boolean partial);

    public abstract void clearSelection();

    public abstract int getEmptyViewId();

    public abstract int getLayoutResId();

    public abstract int getListViewId();

    public abstract int getPageIndex();

    public abstract CharSequence getPageTitle(int position);

    public abstract void refreshPage(int position);

    public abstract void reloadData();

    public abstract void sendUpdateFinished();

    public abstract void setPageIndex(int pageIndex);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(getLayoutResId(), container, false);
        reloadData();
        return this.rootView;
    }

    /** The adapter of the page shown now. */
    public BasePlayerActivity getHandler() {
        return (BasePlayerActivity) this.adapters.get(getPageIndex());
    }

    /** Shows the wait text in the empty view while loading, else the list's own empty text. */
    public void setLoading(boolean loading) {
        View emptyView = this.rootView != null ? this.rootView.findViewById(getEmptyViewId()) : null;
        if (emptyView instanceof TextView) {
            BasePlayerActivity handler = getHandler();
            ((TextView) emptyView).setText(loading || handler == null ? R.string.please_wait : handler.getEmptyTextRes());
            emptyView.setVisibility(loading || handler == null || handler.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Forgets the adapter of one page, or of all pages for null. */
    public void onItemRemoved(Integer index) {
        if (index == null) {
            this.adapters.clear();
        } else {
            this.adapters.remove(index);
        }
    }

    /** Called before a row action runs: the selection of the page is dropped. */
    public void prepareForAction() {
        clearSelection();
    }
}
