package app.ui;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.dialog.callbacks.BaseActivity;
import app.epg.AppHelper;
import app.model2.ProgramData;

/**
 * The HbbTV controller: shows an HbbTV portal (ProgramData: title, URL in description) in a
 * WebView over the player (TVVideoActivity) or in HbbTVActivity, passes the remote's keys to the
 * page and closes it again. The player screen is told through its onHbbTv* hooks; closeAction
 * runs when the page is closed.
 */
public class DialogHost {
    public Activity activity;
    public ProgramData program;
    public Action2 closeAction;
    public WebView webView;
    public View menuView;
    public String historyUrl;
    public String scriptResult = "";
    public boolean injected;
    public boolean dialogOpen;
    public boolean pageLoaded;

    public final void show(Activity activity, ProgramData program, Action2 closeAction, WebView webView, View menuView) {
        this.activity = activity;
        this.program = program;
        this.closeAction = closeAction;
        this.webView = webView;
        this.menuView = menuView;
        this.historyUrl = program.description;
        injected = false;
        pageLoaded = false;
        scriptResult = "";

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new HbbtvWebViewClient(this));
        webView.setWebChromeClient(new HbbtvChromeClient(this));
        webView.setBackgroundColor(0);
        webView.setVisibility(View.VISIBLE);
        webView.bringToFront();
        webView.requestFocus();
        AppHelper.log("HbbTV: open " + program.getTitle() + " " + program.description, false, false, false);
        webView.loadUrl(program.description);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onHbbTvStarted();
            ((BaseActivity) activity).onHbbTvUrlChanged(program.description);
        }
    }

    /**
     * A result of one of the page scripts; the first one after a page load means the page runs.
     */
    public final void handleResult(String value) {
        AppHelper.log("HbbTV: script result " + value, false, false, false);
        injected = true;
        if (!pageLoaded && value != null && !"null".equals(value)) {
            pageLoaded = true;
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).onHbbTvPageLoaded();
            }
        }
    }

    /**
     * Keys for the page: back goes back in the page history or closes it; the page gets the
     * arrows, OK, digits, colour and media keys. Other keys are left to the screen.
     */
    public final boolean handleKeyEvent(KeyEvent event) {
        if (webView == null || webView.getVisibility() != View.VISIBLE) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeBrowser();
                }
            }
            return true;
        }
        boolean pageKey = (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)
                || keyCode == KeyEvent.KEYCODE_ENTER
                || (keyCode >= KeyEvent.KEYCODE_PROG_RED && keyCode <= KeyEvent.KEYCODE_PROG_BLUE)
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND;
        if (pageKey) {
            webView.dispatchKeyEvent(event);
            return true;
        }
        return false;
    }

    public final void hideDialog() {
        dialogOpen = false;
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    public final void closeBrowser() {
        hideDialog();
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
        }
        AppHelper.log("HbbTV: closed", false, false, false);
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).onHbbTvClosed();
        } else if (closeAction != null) {
            closeAction.perform();
        }
    }
}
