/*
 * Sends one URL-encoded form POST and reads its text answer. Calls must come in order: open()
 * creates the connection, addParam() collects fields into body, send() writes body, and
 * getResponse() reads the answer and disconnects. One instance serves one request, because body
 * keeps every field that was added and getResponse ends the connection.
 */
package app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A form POST: open(), addParam() for each field, send(), then getResponse() for the answer text.
 */
public final class HttpRequest {
    public final String url;
    public final StringBuilder body = new StringBuilder();
    public HttpURLConnection connection;

    public HttpRequest(String url) {
        this.url = url;
    }

    public final void open() throws IOException {
        this.connection = (HttpURLConnection) new URL(this.url).openConnection();
        // The connect limit is 5 seconds and the read limit 15 seconds, so a silent server ends in
        // an IOException rather than a hang.
        this.connection.setConnectTimeout(5000);
        this.connection.setReadTimeout(15000);
        this.connection.setRequestMethod("POST");
        this.connection.setDoOutput(true);
        this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }

    public final void addParam(String name, String value) throws IOException {
        // An ampersand goes before every field except the first, so two calls give "a=1&b=2".
        if (this.body.length() > 0) {
            this.body.append('&');
        }
        // Both name and value are encoded as UTF-8 and a null value is sent as empty; for example
        // "a b" and "x&y" become "a+b=x%26y".
        this.body.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    public final void send() throws IOException {
        OutputStream out = this.connection.getOutputStream();
        try {
            out.write(this.body.toString().getBytes("UTF-8"));
        } finally {
            // The stream is closed even when the write fails.
            out.close();
        }
    }

    /** The answer body, or null when the answer is an error status. */
    public final String getResponse() throws IOException {
        try {
            // Any status from 400 upward gives null without reading a body, and the finally block
            // still disconnects.
            if (this.connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = this.connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            try {
                // The loop reads until read() returns -1, which marks the end of the stream.
                while ((read = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // The answer is decoded as UTF-8 and trimmed, so a trailing newline from the server
            // does not reach callers.
            return bytes.toString("UTF-8").trim();
        } finally {
            this.connection.disconnect();
        }
    }
}
