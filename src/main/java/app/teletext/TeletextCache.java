package app.teletext;

import app.dialog.callbacks.PlayerCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Teletext pages of the current service (currentKey), filled by the reader thread
 * (DispatchRunnable.extractTeletext): rows collect in pending until a page is complete, then it
 * moves to readyPages and the attached player screen is told.
 */
public final class TeletextCache {
    public static String currentKey;
    public static String lastTimestamp;
    public static final ConcurrentHashMap<String, TeletextPage> readyPages = new ConcurrentHashMap<String, TeletextPage>();
    public static final ConcurrentHashMap<String, TeletextPage> pending = new ConcurrentHashMap<String, TeletextPage>();
    // ids of reader threads that run, and of those asked to stop
    public static final CopyOnWriteArrayList<Long> activeThreads = new CopyOnWriteArrayList<Long>();
    public static final CopyOnWriteArrayList<Long> stoppedThreads = new CopyOnWriteArrayList<Long>();
    public static WeakReference<PlayerCallback> callbackRef;

    private TeletextCache() {
    }

    /**
     * Makes the callback the receiver of new pages and asks the reader threads still running to
     * stop; the caller starts a fresh one.
     */
    public static void attach(PlayerCallback callback) {
        callbackRef = new WeakReference<PlayerCallback>(callback);
        for (Long id : activeThreads) {
            stoppedThreads.add(id);
            activeThreads.remove(id);
        }
    }

    /**
     * The page number for a "magazine|page" key, e.g. "1|00" gives 100 and "8|88" 888; null when
     * the key holds no decimal page.
     */
    public static Integer pageNumberFor(String key) {
        int sep = key.indexOf('|');
        if (sep < 0) {
            return null;
        }
        try {
            int magazine = Integer.parseInt(key.substring(0, sep).trim());
            int page = Integer.parseInt(key.substring(sep + 1).trim());
            if (magazine == 0) {
                magazine = 8;
            }
            return magazine * 100 + page;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static TeletextPage getPage(Integer page) {
        return page != null ? readyPages.get(page + "") : null;
    }
}
