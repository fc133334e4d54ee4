/*
 * Chrome client for the HbbTV web view: whenever a default video poster is requested it sends an
 * HBBTV_MUTE request through AppHelper, and it swallows page console messages.
 */
package app.ui;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import app.epg.AppHelper;

public final class HbbtvChromeClient extends WebChromeClient {
    public final DialogHost browser;

    public HbbtvChromeClient(DialogHost dialogHost) {
        this.browser = dialogHost;
    }

    @Override
    public final Bitmap getDefaultVideoPoster() {
        AppHelper.getInstanceFor(this.browser.activity).runAsync(null, "HBBTV_MUTE");
        return super.getDefaultVideoPoster();
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        consoleMessage.message();
        return true;
    }
}
