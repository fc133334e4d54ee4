package app.list;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of list rows: the rows, how many there are in all and where the page starts.
 */
public final class PageResult {
    public List items = new ArrayList();
    public int count;
    public int offset;

    public PageResult(int offset) {
        this.offset = offset;
    }
}
