/*
 * Page-load hooks for the HbbTV web view held by a DialogHost. When a page starts loading, three
 * scripts run unless the host is already marked injected. When it finishes, five more run and two
 * view tasks are posted to the UI thread. Each script's result goes to a JsResultCallback tagged
 * with its own index, 0 to 7, so one callback class can tell the replies apart. Link navigation is
 * taken from the WebView and handed to a background task, and unhandled key presses are filtered
 * by key code.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.model2.LocationList;
import app.epg.AppHelper;

import java.util.Objects;

public final class HbbtvWebViewClient extends WebViewClient {
    /**
     * Host holding the web view and activity used by every callback here; the same object is
     * handed to each JsResultCallback.
     */
    public final DialogHost browser;

    public HbbtvWebViewClient(DialogHost dialogHost) {
        this.browser = dialogHost;
    }

    @Override
    public final void onPageCommitVisible(WebView view, String str) {
        super.onPageCommitVisible(view, str);
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        super.onPageFinished(webView, str);
        DialogHost dialogHost = this.browser;
        final WebView webView2 = dialogHost.webView;
        // Scripts run against the host's web view, not the view passed in; their text comes from
        // LocationList.k, and each result arrives later in a JsResultCallback with index 3 to 7.
        webView2.evaluateJavascript(LocationList.k("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5dr9JPkfEzrrNaAlgMSl7ED0XQX8jvHi3CIOl8CyFxh3InmevgHC86gnPRqQWDFndWvCAC/dLO3TSARFTBtw/nTv08JG0zDNDc8ZWubi0U2blnumrQ8MOpF9ngappe6dK"), new JsResultCallback(dialogHost, 3));
        webView2.evaluateJavascript(LocationList.k("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5RLONLU+oQzWDcL+d+JJciUdZTdquV+cK9Sy/amZV1T009i7wg7nRkSYKAVhb5B6mKCAKPF5oYcsFIgCo7JoFG7XOCdR2SSoXG+Kyzu7zERU="), new JsResultCallback(dialogHost, 4));
        webView2.evaluateJavascript(LocationList.k("K4tMUAsvX3ASK2mc+5w4c+inLGbdCRXGwn03Hm+XP77S1qUXB0IBoyOo1KbsQkQAug0DtghY58/4HYD17PX52w=="), new JsResultCallback(dialogHost, 5));
        webView2.evaluateJavascript(LocationList.k("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5RLONLU+oQzWDcL+d+JJcid6CJw+h4R3fJZ6r6KJTcpgXf6rZOCawrHDYgEyBiZoGfr9Xo4KDFKRfmd6wJJO2YLFa8X9fVhT1NglInQ1cnXQ="), new JsResultCallback(dialogHost, 6));
        webView2.evaluateJavascript(LocationList.k("/Ad0uzgh3BzNCLcPwLk+N7jhi7HEISf1OgkiDpj5pHmDg7v7nsnr8aHdmU/f5lWD2OANj0rlici+V9wVT2JmBS5akGOmnQITFkEH3UzY0Zpue04jDH2cIbdTsFkuDXTIFjKgQ/ndWnibtwFw1QUnYg=="), new JsResultCallback(dialogHost, 7));
        // These runnables act on the view passed to this callback. Since this callback runs on the
        // UI thread, runOnUiThread executes them immediately, while the script results above are
        // delivered later.
        dialogHost.activity.runOnUiThread(new ViewRunnable(webView, 0));
        dialogHost.activity.runOnUiThread(new ViewRunnable(webView, 1));
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        super.onPageStarted(webView, str, bitmap);
        Objects.toString(bitmap);
        DialogHost dialogHost = this.browser;
        final WebView webView2 = dialogHost.webView;
        // The injected flag gates only these start-of-page scripts; the scripts in onPageFinished
        // run on every finished load.
        if (!dialogHost.injected) {
            webView2.evaluateJavascript(LocationList.k("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTZD4DR3Nq3trlPCYa9sxzLJgE7R+EaKDKqxPDYUeGZcPmA9wDhCbpKxFzFdNxuaJL19db7ZIpO2eQcf4fsY7NyzmalC6pYmZXB9Fxq7l3pvQgFuTyAKh77XgQhZ6p50lKWJKiNlLPan5pgJsc5nhmbKSQg4PoIZOjuAT2tqLrzRHs00yPoC8AHdf/oPIdFDAH"), new JsResultCallback(dialogHost, 0));
            webView2.evaluateJavascript(LocationList.k("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5RLONLU+oQzWDcL+d+JJcickZy8kaX2ZLrbR0yV9d6NU09i7wg7nRkSYKAVhb5B6mKCAKPF5oYcsFIgCo7JoFG7XOCdR2SSoXG+Kyzu7zERU="), new JsResultCallback(dialogHost, 1));
            webView2.evaluateJavascript(LocationList.k("fWf/wc6TURf2rJC16JtOoP32V9pJXxOAY0BR8IFb5RTLsujxur9KkritZDjw4tVTJASbnkVxS0eJwJ8TrPoDxO4Ha9UY6yakKIRaMSOuq02DerrBoMfXe1XK7RgFv456B/3lhmFYBoT6OixAWymeyZOam61utZAbhgJf5gxhn4a1sMlHNmSTnbC74gykIln5RLONLU+oQzWDcL+d+JJcid/Ny1BVIcpy3qttujrOmf3NJzRIlHqPU9fiMl9yI1O6eEZuVTWTSAmrfPw26t4QG9pja+tWDWE2aRqyhvL1QSQ="), new JsResultCallback(dialogHost, 2));
        }
    }

    @Override
    public final void onScaleChanged(WebView webView, float f, float f2) {
        super.onScaleChanged(webView, f, f2);
    }

    @Override
    public final void onUnhandledKeyEvent(WebView webView, KeyEvent keyEvent) {
        // Only key-down events (action 0) are examined; events with any other action are not
        // looked at.
        if (keyEvent.getAction() == 0) {
            // Digit keys, D-pad keys and color keys are skipped
            switch (keyEvent.getKeyCode()) {
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    break;
                default:
                    switch (keyEvent.getKeyCode()) {
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                            break;
                        default:
                            switch (keyEvent.getKeyCode()) {
                                case 183:
                                case 184:
                                case 185:
                                case 186:
                                    break;
                                default:
                                    keyEvent.getAction();
                                    keyEvent.getKeyCode();
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        DialogHost dialogHost = this.browser;
        // The URL is fetched by a DeleteTvClickListener task on AppHelper thread pool 0, and
        // WebLoadRunnable, given this client and the task, is its completion callback.
        try {
            final DeleteTvClickListener serverTask = new DeleteTvClickListener();
            serverTask.url = str;
            serverTask.callback = new WebLoadRunnable(this, serverTask, 0);
            serverTask.executeOnExecutor(AppHelper.getInstanceFor(dialogHost.activity).getThreadPool(0), new Void[0]);
        } catch (Exception e) {
        }
        // Returning true stops the WebView from loading the URL itself, even when starting the
        // task threw, so in that case the current page stays.
        return true;
    }
}
