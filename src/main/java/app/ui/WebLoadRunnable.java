package app.ui;

import app.epg.AppHelper;

public final class WebLoadRunnable implements Runnable{
	public final int mode;
	public final HbbtvWebViewClient task;
	public final DeleteTvClickListener request;

	public WebLoadRunnable(HbbtvWebViewClient task, DeleteTvClickListener request, int mode) {
		this.mode = mode;
		this.task = task;
		this.request = request;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				HbbtvWebViewClient t = task;
				try {
					// Mode 0 reposts this work as mode 1 onto the browser activity's UI thread,
					// where the WebView load has to run.
					t.browser.activity.runOnUiThread(new WebLoadRunnable(t, request, 1));
				} catch (Exception e) {
					AppHelper.logException("Error in runTask", e);
				}
				return;
			default:
				DialogHost d = task.browser;
				try {
					// A content type containing text/html, in any case, loads as text/html;
					// everything else loads as XHTML. The base URL is the one the page came from.
					String mime = request.contentType.toLowerCase().contains("text/html") ? "text/html" : "application/xhtml+xml";
					d.webView.loadDataWithBaseURL(request.baseUrl, request.body, mime, null, d.historyUrl);
				} catch (Exception e) {
					AppHelper.logException("Error in openBrowser", e);
				}
				return;
		}
	}
}
