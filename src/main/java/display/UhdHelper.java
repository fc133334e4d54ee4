/*
 * Reads the default display's modes through DisplayManager, picks one by width and refresh rate,
 * and requests it by writing the mode id into the window's layout params through a reflected
 * field. ModeHandler, on the main thread, ends each switch by calling finishSwitch, which undoes
 * the overlay receiver and display listener and clears switchInProgress. applyPreferredMode must
 * run after window is set, since applyRequestedMode reads both window and preferredModeField.
 */
package display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Window;
import android.view.WindowManager;

import de.zenrotec.dreamplayer.uhdhelper.Display;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reads the display modes and switches the preferred one (BasePlayerActivity.setDisplayMode
 * starts a switch, ModeHandler ends it).
 */
public class UhdHelper {
    /**
     * Held weakly, so finishSwitch skips unregistering the receiver once the context is gone.
     */
    public final WeakReference<Context> contextRef;
    public final DisplayManager displayManager;
    public final ModeHandler modeHandler;
    public final AtomicBoolean switchInProgress = new AtomicBoolean(false);
    public DisplayModeListener displayModeListener;
    public DisplayChangeListener displayListener;
    public boolean overlayRegistered;
    public boolean overlaySupported;
    public boolean waitingForOverlay;
    public Window window;
    public Field preferredModeField;

    // Fire TV shows an overlay before switching; once it is up the mode is applied
    public final BroadcastReceiver overlayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while a switch waits for the overlay and the state extra is 3; removing
            // message 5 cancels the overlay timeout so the mode is applied once rather than again
            // by ModeHandler.
            if (waitingForOverlay && intent.getIntExtra("state", -1) == 3) {
                waitingForOverlay = false;
                modeHandler.removeMessages(5);
                applyRequestedMode(modeHandler.requestedModeId);
            }
        }
    };

    public UhdHelper(Context context) {
        contextRef = new WeakReference<Context>(context);
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        modeHandler = new ModeHandler(this);
    }

    public final android.view.Display getDisplay() {
        return displayManager != null ? displayManager.getDisplay(android.view.Display.DEFAULT_DISPLAY) : null;
    }

    public final Display.Mode getCurrentMode() {
        android.view.Display display = getDisplay();
        if (display == null) {
            return null;
        }
        return convert(display.getMode());
    }

    public final Display.Mode[] getSupportedModes() {
        android.view.Display display = getDisplay();
        if (display == null) {
            // With no DisplayManager the list is empty, so findMode then returns null.
            return new Display.Mode[0];
        }
        android.view.Display.Mode[] modes = display.getSupportedModes();
        Display.Mode[] result = new Display.Mode[modes.length];
        for (int i = 0; i < modes.length; i++) {
            result[i] = convert(modes[i]);
        }
        return result;
    }

    private static Display.Mode convert(android.view.Display.Mode mode) {
        return new Display.Mode(mode.getModeId(), mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
    }

    /**
     * The mode of the given width whose refresh rate, rounded to scale decimals (roundingMode as
     * in BigDecimal), equals refreshRate; else one with a whole multiple of it (50 Hz for 25 fps);
     * null when there is none.
     */
    public final Display.Mode findMode(int width, BigDecimal refreshRate, int scale, int roundingMode) {
        Display.Mode multiple = null;
        // Returns before the scan, which also keeps divideAndRemainder from dividing by zero.
        if (refreshRate == null || refreshRate.signum() <= 0) {
            return null;
        }
        for (Display.Mode mode : getSupportedModes()) {
            if (mode.width != width) {
                continue;
            }
            // Example with scale 3: a 50 Hz mode against 25 gives 50.000 versus 25.000, not equal;
            // the division gives quotient 2 with remainder 0, so the mode becomes the fallback. An
            // equal rate returns at once.
            BigDecimal rate = new BigDecimal(mode.refreshRate).setScale(scale, roundingMode);
            if (rate.compareTo(refreshRate.setScale(scale, roundingMode)) == 0) {
                return mode;
            }
            BigDecimal[] division = rate.divideAndRemainder(refreshRate);
            // Only the first qualifying mode in supported-mode order is kept; a positive quotient
            // means the mode's rate is at least refreshRate.
            if (multiple == null && division[0].signum() > 0 && division[1].abs().compareTo(new BigDecimal("0.05")) < 0) {
                multiple = mode;
            }
        }
        return multiple;
    }

    public final void applyPreferredMode(int modeId, Field preferredDisplayMode) {
        preferredModeField = preferredDisplayMode;
        applyRequestedMode(modeId);
    }

    public final void applyRequestedMode(int modeId) {
        try {
            WindowManager.LayoutParams params = window.getAttributes();
            preferredModeField.setInt(params, modeId);
            window.setAttributes(params);
        } catch (Exception e) {
            // Any failure, including an unset window or field, sends message 3 with null so the
            // switch still finishes and the listener gets null.
            modeHandler.sendMessage(modeHandler.obtainMessage(3, null));
        }
    }

    // Unregisters what setDisplayMode registered for the switch
    public final void finishSwitch() {
        // Errors from unregistering are ignored, and the flag is reset either way.
        if (overlayRegistered) {
            try {
                Context context = contextRef.get();
                if (context != null) {
                    context.unregisterReceiver(overlayReceiver);
                }
            } catch (Exception e) {
            }
            overlayRegistered = false;
        }
        if (displayListener != null && displayManager != null) {
            displayManager.unregisterDisplayListener(displayListener);
            displayListener = null;
        }
        // Cleared last, after the receiver and listener are removed.
        switchInProgress.set(false);
    }
}
