/*
 * Fetches category, live-channel, series and VOD lists from a server's player_api.php endpoint,
 * sending the credentials both in the query and as HTTP Basic authentication. Each listing method
 * normalizes the base URL, builds the query and hands it to callUrl. callUrl opens the connection
 * through openConnection3, parses the JSON answer with the given JsonRequest and keeps any failure
 * text in lastError2 for getLastResult. getInstance keeps the shared Enigma2Connection instance
 * field pointing at an XtreamProvider. Most inherited receiver operations are answered with fixed
 * values or do nothing.
 */
package app.epg;

import android.content.Context;
import android.support.v4.media.e_2;
import android.util.JsonReader;

import app.codec.Base64Codec;
import database.EpgDatabase;
import app.iptv.LiveStream;
import app.json.JsonRequest;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.LocationList;
import app.model2.NetworkConfig;
import app.model2.ProviderGroup;
import app.model2.ServiceReference;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class XtreamProvider extends Enigma2Connection {
    /**
     * Set by openConnection3 before each request. ServerAuthenticator in mode 1 answers one
     * challenge while this is true and then clears it.
     */
    public boolean credentialsPending;
    /**
     * Holds the last exception in callUrl as its class plus message. It is reset to null at the
     * start of each call and returned by getLastResult.
     */
    public String lastError2;

    @Override
    public final List getBouquets(Context context, boolean refresh) {
        return null;
    }

    /**
     * Prepares a connection to url without sending it, with a 5 s connect timeout and a 90 s read
     * timeout.
     */
    public final HttpURLConnection openConnection3(String user, String password, String url) throws IOException {
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection)target.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(90000);
        String encoded;
        // The credentials are joined as user:password, turned into bytes in the platform default
        // charset and encoded by Base64Codec.
        encoded = new String(Base64Codec.encode((user + ":" + password).getBytes()));
        this.credentialsPending = true;
        // setDefault is process-wide, so a later challenge on any HttpURLConnection reaches this
        // authenticator until another default is installed. The flag set just above limits it to
        // one answer.
        Authenticator.setDefault(new ServerAuthenticator(this, user, password, 1));
        // The header is sent up front, so a server that accepts Basic auth needs no challenge
        // round trip.
        connection.setRequestProperty("Authorization", "Basic " + encoded);
        return connection;

    }

    @Override
    public final List getEventList(ServiceReference service, boolean flag1, boolean flag2) {
        return new ArrayList();
    }

    @Override
    public final ProviderGroup getDeviceAbout() {
        return null;
    }

    @Override
    public final boolean zapTo(ServiceReference service) {
        return false;
    }

    /**
     * Returns the parsed list for the given action name. It returns null when the request fails,
     * the parser yields null or building the URL throws.
     */
    public final List getCategories(String fullUrl, String user, String password, String type) {
        try {
            AppHelper.log("Getting categories for " + type, false, false, false);
            // A base such as host:8080 becomes host:8080/ before player_api.php is appended.
            if (!fullUrl.endsWith("/")) {
                fullUrl += "/";
            }

            // User and password go into the query URL-encoded, so a space becomes + and & becomes
            // %26.
            String url = fullUrl + "player_api.php?username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=" + type;
            List objects = this.callUrl(url, new JsonRequest(5), user, password);
            if (objects != null) {
                AppHelper.log("Categories found: " + objects.size(), false, false, false);
            } else {
                AppHelper.logError("No categories found");
            }

            return objects;
        } catch (Exception e) {
            AppHelper.logException("Exception getting categories for type " + type, e);
            return null;
        }
    }

    @Override
    public final List getEpgNowNext(Bouquet bouquet) {
        return null;
    }


    /**
     * These three wrappers differ only in the action name they pass to getCategories.
     */
    public final List getLiveCategories(String fullUrl, String user, String password) {
        return this.getCategories(fullUrl, user, password, "get_live_categories");
    }

    public final List getSeriesCategories(String fullUrl, String user, String password) {
        return this.getCategories(fullUrl, user, password, "get_series_categories");
    }

    public final List getVodCategories(String fullUrl, String user, String password) {
        return this.getCategories(fullUrl, user, password, "get_vod_categories");
    }

    /**
     * Works like getCategories but with action get_live_streams and a category filter. Each
     * returned item is stamped with categoryNumber, which may be null. An element that is not a
     * LiveStream makes the cast throw, and the catch then turns the whole result into null.
     */
    public final List getLiveChannels(String fullUrl, String user, String password, String categoryId, Integer categoryNumber) {
        try {
            AppHelper.log("Getting channels for " + categoryId, false, false, false);
            if(!fullUrl.endsWith("/")) {
                fullUrl = fullUrl + "/";
            }

            String url = fullUrl + "player_api.php?username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=" + "get_live_streams" + "&category_id=" + categoryId;
            List channels = this.callUrl(url, new JsonRequest(6), user, password);
            if(channels != null) {
                AppHelper.log("Channels found: " + channels.size(), false, false, false);
                Iterator iterator = channels.iterator();

                while(iterator.hasNext()) {
                    ((LiveStream)iterator.next()).categoryNumber = categoryNumber;
                }
            } else {
                AppHelper.logError("No Channels found");
            }

            return channels;
        } catch (Exception e) {
            AppHelper.logException("Exception getting Channels for category " + categoryId, e);
            return null;
        }
    }

    /**
     * Uses the same request shape as getLiveChannels with action get_series, without
     * post-processing the parsed items.
     */
    public final List getSeries(String fullUrl, String user, String password, String categoryId) {
        try {
            AppHelper.log("Getting Series for " + categoryId, false, false, false);
            if(!fullUrl.endsWith("/")) {
                fullUrl = fullUrl + "/";
            }

            String url = fullUrl + "player_api.php?username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=" + "get_series" + "&category_id=" + categoryId;
            List series = this.callUrl(url, new JsonRequest(7), user, password);
            if(series != null) {
                AppHelper.log("Series found: " + series.size(), false, false, false);
            } else {
                AppHelper.logError("No Series found");
            }

            return series;
        } catch (Exception e) {
            AppHelper.logException("Exception getting Series for category " + categoryId, e);
            return null;
        }
    }

    /**
     * Uses the same request shape with action get_vod_streams, without post-processing the parsed
     * items.
     */
    public final List getVod(String fullUrl, String user, String password, String categoryId) {
        try {
            AppHelper.log("Getting VOD for " + categoryId, false, false, false);
            if(!fullUrl.endsWith("/")) {
                fullUrl = fullUrl + "/";
            }

            String url = fullUrl + "player_api.php?username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&action=" + "get_vod_streams" + "&category_id=" + categoryId;
            List vod = this.callUrl(url, new JsonRequest(8), user, password);
            if(vod != null) {
                AppHelper.log("VOD found: " + vod.size(), false, false, false);
            } else {
                AppHelper.logError("No VOD found");
            }

            return vod;
        } catch (Exception e) {
            AppHelper.logException("Exception getting VOD for category " + categoryId, e);
            return null;
        }
    }

    /** The url with the credentials masked, as given and as the query encodes them. */
    private static String maskCredentials(String url, String user, String password) {
        // URL-encoded forms are replaced first, because user a b appears in the query as a+b,
        // which the plain replacement would not find. UnsupportedEncodingException is an
        // IOException and has to be caught here.
        try {
            url = url.replace(URLEncoder.encode(user, "UTF-8"), "***").replace(URLEncoder.encode(password, "UTF-8"), "***");
        } catch (IOException ignored) {
        }
        // The raw forms are then replaced, covering credentials that need no encoding or that
        // appear unencoded.
        return url.replace(user, "***").replace(password, "***");
    }

    // Credentials are masked in every logged URL
    public final List callUrl(String url, JsonRequest parser, String user, String password) {
        // Cleared first so getLastResult reflects only this call.
        this.lastError2 = null;
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;

        try {
            connection = this.openConnection3(user, password, url);
            // Forces the request to be sent before anything is logged. An I/O failure here, or an
            // error status once getInputStream is read, throws and ends in the catch below.
            connection.getResponseCode();
            AppHelper.log("Calling URL: " + maskCredentials(url, user, password), false, false, false);
            InputStream stream = null;
            List result;

            try {
                stream = new BufferedInputStream(connection.getInputStream());
                InputStreamReader streamReader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                JsonReader jsonReader = new JsonReader(streamReader);
                // Lenient mode accepts input that strict parsing rejects, such as unquoted names
                // or several top-level values.
                jsonReader.setLenient(true);

                try {
                    // The readers are closed whether or not parse throws; the outer finally closes
                    // the buffered stream again and ignores any error.
                    result = parser.parse(jsonReader);
                } finally {
                    streamReader.close();
                    jsonReader.close();
                }
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            return result;
        } catch (Exception e) {
            // The failure is kept as text and null is returned instead of throwing. The listing
            // methods report that null as nothing found.
            this.lastError2 = e.getClass() + " " + e.getMessage();
            AppHelper.logException("Error while handling answer " + e.getClass() + " " + e.getMessage() + " URL: " + maskCredentials(url, user, password), e);
            return null;
        } finally {
            if (connection != null) {
                try {
                    // getInputStream can itself throw here after an error status or a failed
                    // connect. That is logged, and disconnect still runs.
                    if (connection.getInputStream() != null) {
                        connection.getInputStream().close();
                    }
                } catch (Exception e) {
                    AppHelper.logException("Error", e);
                }

                connection.disconnect();
            }

            // Logged in whole seconds by integer division, so 2500 ms shows as 2.
            long duration = (new Date().getTime() - start) / 1000L;
            AppHelper.log("callURLAndGetObjectsInternal finished: " + maskCredentials(url, user, password) + " [Duration: " + duration + "]", false, false, false);
        }
    }

    @Override
    public final String getLastResult() {
        return this.lastError2;
    }

    @Override
    public final LocationList loadFtpLocations(String path) {
        // The path is ignored; the locations come from the inherited getLocations.
        return this.getLocations();
    }

    @Override
    public final List getMovieList(String location, boolean refresh) {
        return null;
    }

    @Override
    public final int getPowerState(int state) {
        return 0;
    }

    @Override
    public final boolean addTimer(BaseService service, Context context, BaseService oldService, boolean flag1, boolean flag2) {
        return false;
    }

    @Override
    public final String buildStreamUrl(String ref, String name, String extra, boolean flag1, boolean flag2) {
        return null;
    }

    @Override
    public final List getTimerList(boolean flag1, boolean flag2) {
        return null;
    }

    /**
     * Unlike the other fixed answers in this class, this one reports true.
     */
    @Override
    public final boolean isBoxOn() {
        return true;
    }

    @Override
    public final boolean deleteMovie(String ref) {
        return false;
    }

    @Override
    public final boolean deleteTimer(BaseService service) {
        return false;
    }

    @Override
    public final void downloadRenvalia(HashMap map, Context context, int count, EpgDatabase database) {
    }

    @Override
    public final void updateRenvalia(HashMap map, Context context, int count, EpgDatabase database) {
    }

    /**
     * Returns the shared connection as an XtreamProvider. It returns null only when something
     * inside the try throws.
     */
    public static XtreamProvider getInstance(Context context) {
        try {
            AppHelper.getInstanceFor(context);
            // Without advanced mode and without iptvAlternate the situation is only logged; the
            // provider is still created and returned.
            if (!AppHelper.isAdvancedMode()) {
                AppHelper.getInstanceFor(context);
                if (!AppHelper.iptvAlternate) {
                    AppHelper.logError("!!! ERROR !!! no IPTV app");
                }
            }

            Enigma2Connection current = instance;
            // Any other connection type in the shared slot is replaced, so the previous connection
            // object is dropped.
            if (current == null || !(current instanceof XtreamProvider)) {
                instance = new XtreamProvider();
            }

            return (XtreamProvider) instance;
        } catch (Exception e) {
            AppHelper.logException("Exception in getInstance", e);
            return null;
        }
    }

    @Override
    public final List getAutoTimers() {
        return new ArrayList();
    }

    @Override
    public final NetworkConfig fetchDeviceInfo(String host, String user, String password, String port, boolean flag) {
        return null;
    }

    @Override
    public final NetworkConfig getDeviceInfoSafe() {
        return null;
    }
}
