/*
 * Receives the result of a WebView evaluateJavascript call and routes it by mode to a DialogHost.
 * Modes 0 to 7 pass the string to handleResult. Mode 7 then runs a second script, and that result
 * comes back through a new callback in mode 8.
 */
package app.ui;

import android.webkit.ValueCallback;

import app.model2.LocationList;

public final class JsResultCallback implements ValueCallback {
	public final int mode;
	public final Object owner;

	public JsResultCallback(Object owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onReceiveValue(Object value) {
		switch (mode) {
			case 0:
				((DialogHost) owner).handleResult((String) value);
				return;
			case 1:
				((DialogHost) owner).handleResult((String) value);
				return;
			case 2:
				((DialogHost) owner).handleResult((String) value);
				return;
			case 3:
				((DialogHost) owner).handleResult((String) value);
				return;
			case 4:
				((DialogHost) owner).handleResult((String) value);
				return;
			case 5:
				((DialogHost) owner).handleResult((String) value);
				return;
			case 6:
				((DialogHost) owner).handleResult((String) value);
				return;
			case 7:
				DialogHost d = (DialogHost) owner;
				d.handleResult((String) value);
				d.webView.evaluateJavascript(LocationList.k("/Ad0uzgh3BzNCLcPwLk+NyAQEkyZE0mt7h8fSvC9DSxs70btQKCVaMBjvjMoKPmv5Z7pq0PDDqRfZ4GqaXunSg=="),
						new JsResultCallback(d, 8));
				return;
			case 8:
				DialogHost o = (DialogHost) owner;
				String val = (String) value;
				// Mode 8 sets scriptResult only while it is still empty, so a later result cannot
				// overwrite a non-empty value that is already stored.
				if (o.scriptResult.length() == 0) {
					o.scriptResult = val;
				}
				return;
			default:
				// ignore
		}
	}
}
