/*
 * Loads the picon for one channel entry and stores it in the image cache, using counters and a
 * latch that the caller may share across many such tasks. The entry value is resolved to a picon
 * name through the replacements map. The bitmap is then saved under the entry key and, when
 * allowed, a dark variant is saved under the key plus _DARK. After an entry is processed, the
 * shared progress count is raised and reported, and the latch is counted down.
 */
package app.epg;

import android.content.Context;
import android.graphics.Bitmap;

import database.EpgDatabase;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.ui.ProfilePreferences;

public final class PiconLoadTask implements Runnable {

    public final Map replacements;
    public final Map.Entry entry;
    public final Context context;
    public final EpgDatabase imageCache;
    /**
     * These one-element arrays act as mutable counters shared with the creator. maxResult[0] holds
     * the largest value savePicon has returned so far, and progressCount[0] holds the number of
     * entries finished.
     */
    public final int[] maxResult;
    public final int[] progressCount;
    public final CountDownLatch doneLatch;

    public PiconLoadTask(HashMap replacements, Map.Entry entry, Context context, EpgDatabase imageCache, int[] maxResult, int[] progressCount, CountDownLatch doneLatch) {
        this.replacements = replacements;
        this.entry = entry;
        this.context = context;
        this.imageCache = imageCache;
        this.maxResult = maxResult;
        this.progressCount = progressCount;
        this.doneLatch = doneLatch;
    }

    @Override
    public final void run() {
        Map replacements = this.replacements;
        Map.Entry entry = this.entry;
        EpgDatabase imageCache = this.imageCache;
        int[] maxResult = this.maxResult;
        int[] progressCount = this.progressCount;
        CountDownLatch doneLatch = this.doneLatch;

        String piconName;
        try {
            piconName = AppHelper.findPiconName((String)entry.getValue(), replacements);
        } catch (Exception e) {
            Thread.currentThread().interrupt();
            return;
        }

        Context context = this.context;

        try {
            if(piconName != null) {
                Bitmap bitmap = AppHelper.getInstanceFor(context).loadPicon(piconName, false);
                if(bitmap != null) {
                    // The key, not the value, names the cache entry; the value only chose which
                    // picon to load.
                    int size = imageCache.savePicon((String)entry.getKey(), bitmap, true);
                    if(size > maxResult[0]) {
                        maxResult[0] = size;
                    }

                    AppHelper.getInstance();
                    // The dark variant is loaded only when AppHelper's skip check returns false
                    // and picon_darktheme is on, which it is by default.
                    if(!AppHelper.skipPiconColorFix() && ProfilePreferences.getInstance().getBoolean2("picon_darktheme", true)) {
                        Bitmap darkBitmap = AppHelper.getInstanceFor(context).loadPicon(piconName, true);
                        if(darkBitmap != null) {
                            imageCache.savePicon((String)entry.getKey() + "_DARK", darkBitmap, true);
                        }
                    }

                    // Raised only when a bitmap was loaded and saved. Entries with no picon name
                    // or no bitmap still advance the progress count below.
                    ++Enigma2Connection.piconCount;
                }
            }

            // Progress counts found and not-found entries alike, so 40 entries report counts up to
            // 40.
            ++progressCount[0];
            AppHelper.getInstanceFor(context).runAsync(progressCount[0], "PROGRESS_PICON_COUNT");
            doneLatch.countDown();
        } catch (Exception e) {
            Thread.currentThread().interrupt();
        }
    }
}
