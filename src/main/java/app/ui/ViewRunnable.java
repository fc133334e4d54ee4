/*
 * Runs one action on a WebView: code 0 makes it visible, and any other code requests focus.
 */
package app.ui;

import android.view.View;
import android.webkit.WebView;

public final class ViewRunnable implements Runnable {
    public final int action;
	public final WebView view;

    public ViewRunnable(WebView view, int i) {
    	this.action = i;
    	this.view = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
			case 0:
			this.view.setVisibility(View.VISIBLE);
			return;
			default:
			this.view.requestFocus();
			return;
        }
    }
}
