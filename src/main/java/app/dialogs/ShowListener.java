/*
 * Runs once a dialog is shown and acts according to its mode. Mode 0 focuses the positive button,
 * and mode 1 resizes a PathManagerDialog window on devices that are not Android TV boxes. Any
 * other mode focuses the positive button of a MessageDialogFragment that has positive text. The
 * fragment is cast to the type its mode expects, so a mismatched pairing throws
 * ClassCastException.
 */
package app.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;

public final class ShowListener implements DialogInterface.OnShowListener {
    /**
     * Selects the branch in onShow; PremiumDialogFragment passes 0 and PathManagerDialog passes 1.
     */
    public final int mode;
    public final DialogFragment fragment;
    public final Dialog dialog;

    public ShowListener(DialogFragment fragment, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface d) {
        switch (mode) {
            case 0: {
                Button b = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                b.requestFocus();
                break;
            }
            case 1: {
                BaseDialogFragment host = (PathManagerDialog) fragment;
                // Android TV boxes keep the default window size, and every other device gets an
                // explicit width and height.
                if (!AppHelper.getInstanceFor(host.getHostActivity()).isAndroidTvBox()) {
                    Window v = dialog.getWindow();

                    // Width: 1200 unless the screen is narrower, then screen width minus 100
                    WindowManager windowManager = host.getHostActivity().getWindowManager();
                    // Used if reading the display size throws; since 1920 is not below 1200, the
                    // width then stays at 1200.
                    int screenWidth = 1920;
                    try {
                        Point point = new Point();
                        windowManager.getDefaultDisplay().getSize(point);
                        screenWidth = point.x;
                    } catch (Exception e) {
                        // keep the default width
                    }
                    // Example: a screen 1024 pixels wide gives 924, while a 1280-pixel screen
                    // keeps 1200.
                    int w = 1200;
                    if (screenWidth < 1200) {
                        windowManager = host.getHostActivity().getWindowManager();
                        int currentWidth = 1920;
                        try {
                            Point point = new Point();
                            windowManager.getDefaultDisplay().getSize(point);
                            currentWidth = point.x;
                        } catch (Exception e) {
                            // keep the default width
                        }
                        w = currentWidth - 100;
                    }

                    // Height: 750 unless the screen is lower, then screen height minus 100
                    windowManager = host.getHostActivity().getWindowManager();
                    // Used if reading the display size throws; since 1080 is not below 750, the
                    // height then stays at 750.
                    int screenHeight = 1080;
                    try {
                        Point point = new Point();
                        windowManager.getDefaultDisplay().getSize(point);
                        screenHeight = point.y;
                    } catch (Exception e) {
                        // keep the default height
                    }
                    // Example: a screen 720 pixels high gives 620, while a 1080-pixel screen keeps
                    // 750.
                    int h = 750;
                    if (screenHeight < 750) {
                        windowManager = host.getHostActivity().getWindowManager();
                        int currentHeight = 1080;
                        try {
                            Point point = new Point();
                            windowManager.getDefaultDisplay().getSize(point);
                            currentHeight = point.y;
                        } catch (Exception e) {
                            // keep the default height
                        }
                        h = currentHeight - 100;
                    }

                    // Both values are in pixels and applied to the dialog's window.
                    v.setLayout(w, h);
                }
                break;
            }
            default:
                // Focus moves only when positiveText is set; otherwise it stays wherever the
                // dialog placed it.
                if (((MessageDialogFragment) fragment).positiveText != null) {
                    Button bd1 = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    bd1.requestFocus();
                }
                break;
        }
    }
}
