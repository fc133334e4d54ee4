/*
 * BaseItem subclass that adds only one integer index, fixed at construction.
 */
package app.ui;

import app.common.BaseItem;

public final class IndexedBase extends BaseItem
{

    public final int index;

    public IndexedBase(int i)
    {
        index = i;
    }
}
