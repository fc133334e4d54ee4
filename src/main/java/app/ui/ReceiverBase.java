/*
 * Abstract broadcast receiver base exposing a constant code of zero.
 */
package app.ui;

import android.content.BroadcastReceiver;

public abstract class ReceiverBase extends BroadcastReceiver {
    public static final int code;

    static {
        code = 0;
    }
}
