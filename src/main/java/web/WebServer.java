/*
 * Answers HTTP requests on a port taken from AppHelper. serve parses a POST body first so that
 * form fields land in the parameters. It then dispatches on the path prefix and, when no prefix
 * matches, on the action parameter, and it turns any exception into a 500 reply. play looks up the
 * service by svcref and builds a movie target when asked. It records in static fields where a
 * played service sits in the bouquets, then hands the target to AppHelper.runAsync with an event
 * name chosen by whether TVVideoActivity is alive.
 */
package web;

import android.content.Context;
import android.graphics.Bitmap;

import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.DownloadUrlEvent;
import app.model2.ServiceReference;

import de.zenrotec.dreamepg.TVVideoActivity;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own web interface (NanoHTTPD on port AppHelper.getPlaybackCode): /picon?sref= the
 * picon of a service (poster of the Android TV rows), /log the log file, /download a form whose
 * URL is queued as a download (DOWNLOAD_URL_RECEIVED), and ?action=PLAY_SVC / PLAY_MOVIE the
 * playback that another device hands over (AppHelper.sendToAndroidTv), answered with "OK".
 */
public class WebServer extends NanoHTTPD {
    /** Position of the service last played through the web interface (bouquet, service). */
    public static int lastBouquetIndex = -1;
    /**
     * Both stay -1 until a played service is found in a bouquet, and they are then set together.
     */
    public static int lastServiceIndex = -1;
    /** Selection of the web interface, reset when the setup wizard closes. */
    public static int selectedIndex = -1;
    public static int selectedSubIndex = -1;

    public final Context context;

    public WebServer(final Context context) {
        super(AppHelper.getPlaybackCode(context));
        this.context = context;
    }

    @Override
    public Response serve(final IHTTPSession session) {
        try {
            if (Method.POST.equals(session.getMethod())) {
                // Without parseBody, the fields of the /download form sent as a POST body would
                // not appear in getParms. The map passed in only receives body content that is not
                // form data and is not read afterwards.
                session.parseBody(new HashMap<String, String>());
            }
            final Map<String, String> parms = session.getParms();
            final String uri = session.getUri();
            // Matching is by prefix, so "/picons" is served as /picon too. Paths are checked
            // before the action parameter, so /log?action=PLAY_SVC returns the log.
            if (uri.startsWith("/picon")) {
                final Bitmap picon = AppHelper.getInstanceFor(this.context).loadPicon(parms.get("sref"), false, true);
                if (picon == null) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No picon");
                }
                final ByteArrayOutputStream png = new ByteArrayOutputStream();
                // The whole PNG is encoded into memory first so that its exact size can be sent as
                // the content length.
                picon.compress(Bitmap.CompressFormat.PNG, 100, png);
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png.toByteArray()), png.size());
            } else if (uri.startsWith("/log")) {
                final File log = new File(AppHelper.getLogFilePath());
                if (!log.exists()) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No log");
                }
                // The file is streamed with the length it has at this moment.
                return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, new FileInputStream(log), log.length());
            } else if (uri.startsWith("/download")) {
                final String url = parms.get("url");
                // A missing, blank or whitespace-only URL shows the form again and queues nothing.
                // The URL is trimmed before it is queued and escaped before it is echoed into the
                // page.
                if (url != null && url.trim().length() > 0) {
                    AppHelper.getInstanceFor(this.context).runAsync(new DownloadUrlEvent(url.trim(), parms.get("name")), "DOWNLOAD_URL_RECEIVED");
                    return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "<html><body><p>OK: " + escape(url) + "</p><a href=\"/download\">&lt;</a></body></html>");
                }
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, "<html><body><form method=\"post\" action=\"/download\">"
                        + "Name <input name=\"name\"><br>URL <input name=\"url\" size=\"80\"><br><input type=\"submit\"></form></body></html>");
            } else if ("PLAY_SVC".equals(parms.get("action")) || "PLAY_MOVIE".equals(parms.get("action"))) {
                // The one-argument form answers with status 200 and an HTML type, so the caller
                // reads "OK" or the error text as the body.
                return newFixedLengthResponse(play(parms) ? "OK" : "ERROR: unknown service");
            }
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
        } catch (Exception e) {
            AppHelper.logException("WebServer " + session.getUri(), e);
            // The exception message goes back to the client in the body of the 500 reply.
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "ERROR: " + e.getMessage());
        }
    }

    /** Starts the service (or the movie on it) in the player, or hands it to the running one. */
    public final boolean play(final Map<String, String> parms) {
        final AppHelper helper = AppHelper.getInstanceFor(this.context);
        // The service is looked up by svcref in no particular bouquet (null); the result may be
        // null.
        final ServiceReference service = helper.findServiceInBouquet(null, parms.get("svcref"));
        BaseService target = service;
        if ("PLAY_MOVIE".equals(parms.get("action"))) {
            final String movieRef = parms.get("movie_svcref");
            if (movieRef == null) {
                return false;
            }
            target = new BaseService();
            target.setReference(movieRef);
            // Without event_title, the movie reference itself serves as the title.
            target.setName(parms.get("event_title") != null ? parms.get("event_title") : movieRef);
            // The summary is the text after the last colon: "1:0:0:/hdd/movie/a.ts" gives
            // "/hdd/movie/a.ts". With no colon, lastIndexOf gives -1 and the whole reference is
            // kept.
            target.setSummary(movieRef.substring(movieRef.lastIndexOf(':') + 1));
            if (service != null) {
                target.setServiceName(service.serviceName);
            }
        } else if (service == null) {
            // A service request with an unknown svcref fails, whereas a movie request goes on
            // without a known service and only loses the service name.
            return false;
        } else {
            final List bouquets = helper.getBouquets();
            for (int b = 0; b < bouquets.size(); b++) {
                // The first bouquet that contains the service wins, and indexOf relies on
                // ServiceReference.equals. If no bouquet holds it, the last indices stay as they
                // were.
                final int index = ((Bouquet) bouquets.get(b)).getServices().indexOf(service);
                if (index >= 0) {
                    lastBouquetIndex = b;
                    lastServiceIndex = index;
                    break;
                }
            }
        }
        // When the video screen is running, the target goes to it directly, with the event chosen
        // by isMovie; otherwise PLAY_SERVICE is sent for movies and services alike.
        if (TVVideoActivity.alive) {
            helper.runAsync(target, target.isMovie() ? "PLAY_MOVIE_DIRECT" : "PLAY_SERVICE_DIRECT");
        } else {
            helper.runAsync(target, "PLAY_SERVICE");
        }
        return true;
    }

    public static String escape(final String text) {
        // "&" is replaced first so that the ampersands of the entities added afterwards are not
        // escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
