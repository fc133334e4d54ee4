package androidx.media3.exoplayer.source;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.epg.AppHelper;

/**
 * The app's own network probe (a code shrinker put it under this library package name), kind 2: asks
 * one host of the local network for the receiver web interface (/web/about). A host that answers
 * with receiver data is added to devices and announced as NETWORK_DEVICE_DISCOVERED; a host that
 * answers HTTP otherwise (for example, asking for a login) goes to otherDevices.
 */
public final class ReceiverProbe implements Runnable {
    public final String host;
    public final List devices;
    public final Activity activity;
    public final List otherDevices;
    public final int kind;

    public ReceiverProbe(final String host, final List devices, final Activity activity, final List otherDevices, final int kind) {
        this.host = host;
        this.devices = devices;
        this.activity = activity;
        this.otherDevices = otherDevices;
        this.kind = kind;
    }

    @Override
    public final void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL("http://" + this.host + "/web/about").openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(2000);
            int code = connection.getResponseCode();
            boolean receiver = false;
            if (code == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                    String line;
                    while (!receiver && (line = reader.readLine()) != null) {
                        receiver = line.contains("e2about");
                    }
                }
            }
            if (receiver) {
                this.devices.add(this.host);
                AppHelper.getInstanceFor(this.activity).runAsync(this.host, "NETWORK_DEVICE_DISCOVERED");
            } else {
                this.otherDevices.add(this.host);
            }
        } catch (Exception e) {
            // No HTTP server on this host.
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
