/*
 * Maps the three Priority values DEFAULT, VERY_LOW and HIGHEST to 0, 1 and 2 and back, using a
 * HashMap forward and a SparseArray in reverse.
 */
package app.priority;

import android.support.v4.media.e_2;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;

import com.google.android.datatransport.Priority;

public abstract class PriorityMapping {

    public static final SparseArray valueToPriority;
    public static final HashMap priorityToValue;

    /**
     * Throws IllegalStateException for any Priority without an entry in the forward map.
     */
    public static int priorityToValue(Priority p) {
        Integer v = (Integer) priorityToValue.get(p);
        if(v == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value " + p);
        }
        return v;
    }

    /**
     * Throws IllegalArgumentException for any value other than 0, 1 or 2.
     */
    public static Priority valueToPriority(int v) {
        Priority p = (Priority) valueToPriority.get(v);
        if (p == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + v);
        }
        return p;
    }

    static {
        valueToPriority = new SparseArray();
        priorityToValue = new HashMap();
        priorityToValue.put(Priority.DEFAULT, 0);
        priorityToValue.put(Priority.VERY_LOW, 1);
        priorityToValue.put(Priority.HIGHEST, 2);
        // Reverse lookup built from the forward mapping
        Iterator iterator = priorityToValue.keySet().iterator();

        // Each forward pair is inserted reversed, so the maps stay inverses as long as the forward
        // values are distinct.
        while (iterator.hasNext()) {
            Priority p = (Priority)iterator.next();
            valueToPriority.append((Integer)priorityToValue.get(p), p);
        }

    }
}
