package app.channels;

import android.widget.BaseAdapter;

/**
 * Base for list adapters; all BaseAdapter methods come from subclasses.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public static final int DEFAULT_TYPE = 0;
}
