/*
 * Main handler for delayed auto-hide messages: a what-1 message carries a weak reference to a
 * fragment, whose controls are hidden if that fragment still exists and has auto-hide on.
 */
package de.zenrotec.dreamepg.leanback;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class HideControlsHandler extends Handler {

    public HideControlsHandler() {
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        // Only what 1 is handled; other messages are ignored.
        switch(message.what) {
        case 1:
            BaseBrowseFragment fragment = 
            (BaseBrowseFragment)((WeakReference)message.obj).get();
            // The reference is null once the fragment is collected.
            if (fragment != null && fragment.autoHideEnabled) {
                fragment.setControlsVisible(false);
            }
            break;
        }
    }
}
