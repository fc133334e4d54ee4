package common;

/**
 * A fixed array of pooled items and the number of them in use.
 */
public class ItemPool {
    public Object[] items;
    public int size;
}
