package app.model2;

import java.util.HashMap;
import java.util.List;

/**
 * The marks of a recording (its .cuts file): mark type (0 cut in, 1 cut out, 2 mark, 3 last
 * position) to the positions of that type in 90 kHz ticks.
 */
public class MovieInfo {
    public final HashMap<Integer, List<Long>> marks = new HashMap<Integer, List<Long>>();

}
