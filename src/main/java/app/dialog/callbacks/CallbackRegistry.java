package app.dialog.callbacks;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The dialog callbacks registered with one owner; DialogActionListener walks them on a Cast state
 * change.
 */
public final class CallbackRegistry {
    public final CopyOnWriteArrayList<DialogListener> callbacks = new CopyOnWriteArrayList<>();
}
