package display;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.zenrotec.dreamplayer.uhdhelper.Display;

/**
 * Ends a display mode switch of UhdHelper on the main thread. Messages: 1 the display changed,
 * 3 the switch ended (obj: the mode reached, or null), 5 the mode-switch overlay timed out.
 */
public final class ModeHandler extends Handler {
    public final UhdHelper helper;
    public DisplayModeListener displayModeListener;
    public int requestedModeId = -1;

    public ModeHandler(UhdHelper helper) {
        super(Looper.getMainLooper());
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Display.Mode current = helper.getCurrentMode();
                if (current != null && current.modeId == requestedModeId) {
                    sendMessage(obtainMessage(3, current));
                }
                break;
            case 3:
                helper.finishSwitch();
                if (displayModeListener != null) {
                    displayModeListener.onDisplayModeChanged((Display.Mode) msg.obj);
                }
                break;
            case 5:
                helper.waitingForOverlay = false;
                helper.applyRequestedMode(requestedModeId);
                break;
            default:
                break;
        }
    }
}
