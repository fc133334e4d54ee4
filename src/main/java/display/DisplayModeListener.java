package display;

import de.zenrotec.dreamplayer.uhdhelper.Display;

/**
 * Told by UhdHelper's ModeHandler how a display mode switch ended; mode is null when it failed.
 */
public interface DisplayModeListener {
    void onDisplayModeChanged(Display.Mode mode);
}
