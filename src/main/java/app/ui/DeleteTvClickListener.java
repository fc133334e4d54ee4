package app.ui;

import android.os.AsyncTask;

import app.epg.AppHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Loads a page the HbbTV browser navigates to, off the UI thread: its content type, its body (in
 * the charset the server names, else UTF-8) and the URL it came from after redirects (the base
 * URL for relative links). Then runs callback, which shows the page in the browser.
 */
public final class DeleteTvClickListener extends AsyncTask<Void, Void, Void> {
    public String url;
    public Runnable callback;
    public String contentType = "";
    public String body = "";
    public String baseUrl;

    @Override
    protected Void doInBackground(final Void... params) {
        this.baseUrl = this.url;
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            connection.setInstanceFollowRedirects(true);
            try (InputStream in = connection.getInputStream()) {
                this.baseUrl = connection.getURL().toString();
                if (connection.getContentType() != null) {
                    this.contentType = connection.getContentType();
                }
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                final int charsetAt = this.contentType.toLowerCase().indexOf("charset=");
                final String charset = charsetAt >= 0 ? this.contentType.substring(charsetAt + 8).split(";")[0].trim().replace("\"", "") : "UTF-8";
                this.body = out.toString(Charset.isSupported(charset) ? charset : "UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            AppHelper.logException("HbbTV page load failed: " + this.url, e);
            return null;
        }
        if (!isCancelled() && this.callback != null) {
            this.callback.run();
        }
        return null;
    }
}
