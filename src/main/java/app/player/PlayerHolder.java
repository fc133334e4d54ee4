package app.player;

import android.app.Fragment;
import android.view.View;

/**
 * A settings page with a VPS switch in its container view; the VPS dialog sets that switch to the
 * chosen state.
 */
public abstract class PlayerHolder extends Fragment {
    public View container;
    /** The page being edited through the value dialogs of app.ui.DialogClickListener kinds 23 to 26 and app.ui.ActionClickListener kinds 23 and 24. */
    public static PlayerHolder current;
    public Integer startValue;
    public Integer endValue;
    public Object pendingAction;
    public Object pendingResult;
    /** The location picked in the location dialog (MultiClickListener). */
    public String location;
    public final Settings settings = new Settings();

    public final Settings getSettings() {
        return this.settings;
    }

    /** Player mode and video / audio output as the settings store them ("0" to "3"). */
    public static final class Settings {
        public String playerMode;
        public String videoOutput;
        public String audioOutput;
    }
}
