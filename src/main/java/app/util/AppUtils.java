package app.util;

import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Static list helpers: the first visible position of a list is kept under its tag while the list
 * reloads, and handed back afterwards (-1 when none was kept).
 */
public final class AppUtils {
    public static boolean enabled;
    public static boolean active;

    public static final HashMap<String, Integer> savedPositions = new HashMap<>();
    public static final HashMap<Integer, Integer> pendingPositions = new HashMap<>();

    public static void storeValue(int position, String tag) {
        savedPositions.put(tag, position);
    }

    public static void savePosition(ListView listView, String tag) {
        if (listView != null) {
            storeValue(listView.getFirstVisiblePosition(), tag);
        }
    }

    public static void storeScrollPosition(RecyclerView listView, String tag) {
        if (listView != null && listView.getLayoutManager() instanceof LinearLayoutManager) {
            storeValue(((LinearLayoutManager) listView.getLayoutManager()).findFirstVisibleItemPosition(), tag);
        }
    }

    public static int getSavedPosition(int listId, String tag) {
        Integer position = savedPositions.get(tag);
        return position != null ? position : -1;
    }

    /** Asks the list with this id to show the position the next time its state is restored. */
    public static void scrollToPosition(int listId, int position, Object scrollState) {
        pendingPositions.put(listId, position);
    }

    public static void restoreScrollState(ListView listView, Object scrollState) {
        Integer position = pendingPositions.remove(listView.getId());
        if (position != null) {
            listView.setSelection(position);
        }
    }
}
