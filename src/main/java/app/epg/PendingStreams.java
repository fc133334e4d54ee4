/*
 * Holds two process-wide lists of Long ids, pending and completed. moveAllPending transfers every
 * pending id to completed.
 */
package app.epg;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PendingStreams {
   public static final CopyOnWriteArrayList pending = new CopyOnWriteArrayList();
   public static final CopyOnWriteArrayList completed = new CopyOnWriteArrayList();

   // Moves every pending entry to the completed list
   public static boolean moveAllPending() {
      boolean moved = false;
      if(pending.size() > 0) {
         // The copy-on-write iterator walks a snapshot, so removing items during the loop is
         // allowed; a non-Long item throws ClassCastException.
         for(Object item : pending) {
            Long id = (Long)item;
            completed.add(id);
            pending.remove(item);
            moved = true;
         }
      }

      return moved;
   }
}
