/*
 * Talks to a receiver from one process-wide instance over several channels: HTTP GETs on the web
 * interface parsed by SAX handlers, raw socket probes, FTP for folders and picon images, and SSH
 * for shell commands. Receiver settings are read from ProfilePreferences at each call, so a
 * changed or switched profile takes effect on the next request. Most failures are caught and
 * written to lastResult and lastError through recordFailure; callers then see null, false or a
 * partial result. The network methods block and belong on a background thread.
 */
package app.epg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.enigma2.parse.DefaultCodecSelector;
import app.enigma2.parse.DeviceInfoHandler;
import app.enigma2.parse.EpgEventHandler;
import app.enigma2.parse.MovieInfoHandler;
import app.enigma2.parse.ResultState;
import app.enigma2.parse.TypedElementHandler;
import app.model2.BaseService;
import app.model2.Bouquet;
import app.model2.LocationList;
import app.model2.NameHolder;
import app.model2.NetworkConfig;
import app.model2.ProviderGroup;
import app.model2.ServiceReference;
import app.model2.Timer2;
import app.ui.ProfilePreferences;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import database.EpgDatabase;
import de.zenrotec.dreamepg.TVVideoActivity;
import ftp.FtpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.net.ftp.FTPFile;
import org.xml.sax.Attributes;

/**
 * Client of the receiver's web interface (/web/... paths, XML answers read by the handlers in
 * app.enigma2.parse), its stream ports, FTP (picons, covers, movie folders) and SSH. Host, ports
 * and credentials come from the active profile's settings.
 */
public class Enigma2Connection {
    public static Enigma2Connection instance;
    /** Picons loaded in the current picon run. */
    public static int piconCount;

    /** Armed before each authenticated request; ServerAuthenticator mode 0 clears it on use. */
    public boolean basicAuthUsed;
    /** Last failure (exception or HTTP status) of a receiver request. */
    public String lastError;
    /** Result text of the last request: the receiver's state text, or the failure. */
    public String lastResult;
    /** Output of the last runSshCommand. */
    public final StringBuilder commandOutput = new StringBuilder();
    public Resources resources;

    /**
     * Lazily created; synchronized, so concurrent first calls end up sharing the same object.
     */
    public static synchronized Enigma2Connection getInstance() {
        if (instance == null) {
            instance = new Enigma2Connection();
        }
        return instance;
    }

    public final void setResources(Resources resources) {
        this.resources = resources;
    }

    public String getLastResult() {
        return this.lastResult;
    }

    public final String getLastError() {
        return this.lastError;
    }

    // ---- settings and URLs

    public static ProfilePreferences prefs() {
        return ProfilePreferences.getInstance();
    }

    public static String stripScheme(String host) {
        return host == null ? "" : host.trim().replace("http://", "").replace("https://", "");
    }

    /** "http(s)://host:port" of the web interface of the given profile. */
    public static String getBaseUrl(int profile) {
        ProfilePreferences p = prefs();
        String port = p.getStringForProfile(profile, "edittext_port_internal");
        if (port.length() == 0) {
            port = "80";
        }
        boolean https = p.getBooleanForProfile(profile, "check_https_internal");
        return (https ? "https://" : "http://") + stripScheme(p.getStringForProfile(profile, "edittext_host_internal")) + ":" + port;
    }

    public final String getBaseUrlInternal() {
        return getBaseUrl(prefs().getActiveProfile());
    }

    public static String urlEncode(String text) {
        try {
            // Null is encoded as "", so a normal result is never null.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /** Umlauts written out (ae, oe, ue, ss): the other spelling of a cover file name. */
    public static String encodeUmlauts(String text) {
        // For example, Größe becomes Groesse.
        return text.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("Ä", "Ae")
                .replace("Ö", "Oe").replace("Ü", "Ue").replace("ß", "ss");
    }

    /** "user:password@" for stream URLs, or "" without authentication. */
    public static String getAuthPrefix(Context context, boolean transcoding, boolean file) {
        ProfilePreferences p = ProfilePreferences.initInstance(context);
        // Chooses the settings group: file streams use the internal ones, transcoding the
        // transcode ones, anything else the stream ones. Each key falls back to its internal
        // counterpart when unset. Both parts are URL-encoded, so user u and password a:b give
        // u:a%3Ab@.
        String suffix = file ? "internal" : (transcoding ? "transcode" : "stream");
        boolean useAuth = p.getBoolean2("check_useauthentication_" + suffix, p.getBoolean2("check_useauthentication_internal", false));
        if (!useAuth) {
            return "";
        }
        String user = p.getString3("edittext_user_" + suffix, p.getString3("edittext_user_internal", "root"));
        String password = p.getString3("edittext_password_" + suffix, p.getString3("edittext_password_internal", ""));
        return urlEncode(user) + ":" + urlEncode(password) + "@";
    }

    /** True for a reference that carries a stream URL (IPTV entry of a bouquet) or for a URL. */
    public static boolean isStreamUrl(String ref) {
        // Also matches a URL percent-encoded inside a reference, where ':' appears as %3a.
        return ref != null && (ref.contains("://") || ref.toLowerCase().contains("%3a//"));
    }

    /** IPTV references of the receiver's media player types (4097, 5001, 5002, 5003). */
    public static boolean isExternalStream(String ref) {
        return isStreamUrl(ref) && (ref.startsWith("4097:") || ref.startsWith("5001:") || ref.startsWith("5002:") || ref.startsWith("5003:"));
    }

    /** The URL part of an IPTV reference (after the tenth ':'), decoded; it may end in ":name". */
    public static String buildStreamUrl(String ref, String name) {
        if (ref.startsWith("http://") || ref.startsWith("https://")) {
            return ref;
        }
        int pos = -1;
        for (int i = 0; i < 10; i++) {
            pos = ref.indexOf(':', pos + 1);
            if (pos < 0) {
                return ref;
            }
        }
        try {
            // Each '+' is turned into %2B first, so URLDecoder keeps it as a plus instead of
            // turning it into a space.
            return URLDecoder.decode(ref.substring(pos + 1).replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            // If decoding fails, for example on a stray '%', only the encoded colons are restored.
            return ref.substring(pos + 1).replace("%3a", ":").replace("%3A", ":");
        }
    }

    public static String getIptvUrl(String ref, String name) {
        String url = buildStreamUrl(ref, name);
        if (name != null && url.endsWith(":" + name)) {
            return url.substring(0, url.length() - name.length() - 1);
        }
        int last = url.lastIndexOf(':');
        // A trailing ":name" of an unknown name: the part after the last ':' is no port number
        if (name == null && last > url.indexOf("://") + 2 && !url.substring(last + 1).matches("[0-9]+.*")) {
            return url.substring(0, last);
        }
        return url;
    }

    /**
     * Live service: http(s)://[auth]host:port/ref on the streaming (or transcoding) port; file:
     * http(s)://[auth]host:movieport/file?file=...; neither: the streaming base address.
     */
    public String buildStreamUrl(String authPrefix, String ref, String file, boolean transcoding, boolean unused) {
        ProfilePreferences p = prefs();
        String host = stripScheme(p.getString3("edittext_host_streaming", ""));
        // The streaming host setting wins; when it is empty, the web interface host is used.
        if (host.length() == 0) {
            host = stripScheme(p.getString3("edittext_host_internal", ""));
        }
        String prefix = authPrefix == null ? "" : authPrefix;
        if (ref == null && file != null) {
            boolean https = p.getBoolean2("check_https_internal", false);
            return (https ? "https://" : "http://") + prefix + host + ":" + p.getString3("edittext_port_streaming_movie", "80") + "/file?file=" + urlEncode(file);
        }
        boolean https = transcoding ? p.getBoolean2("check_https_transcoding", false) : p.getBoolean2("check_https_stream", false);
        // Transcoding uses port_transcoding (8002 when unset), anything else the service port
        // (8001 when unset). The reference is appended after '/' without encoding.
        String port = transcoding ? p.getString3("port_transcoding", "8002") : p.getString3("edittext_port_streaming_service", "8001");
        String base = (https ? "https://" : "http://") + prefix + host + ":" + port;
        // A null reference returns just the scheme, credentials, host and port.
        return ref == null ? base : base + "/" + ref;
    }

    public static boolean isReachableFast(String host, String port, boolean https) {
        Socket socket = new Socket();
        try {
            // An empty port picks 443 or 80 from https. A non-numeric port throws
            // NumberFormatException, which the catch turns into unreachable.
            int portNumber = port != null && port.trim().length() > 0 ? Integer.parseInt(port.trim()) : (https ? 443 : 80);
            // Waits at most 1500 ms for the TCP connect; only the connect is tested and nothing is
            // sent.
            socket.connect(new InetSocketAddress(stripScheme(host), portNumber), 1500);
            return true;
        } catch (Exception e) {
            AppHelper.log("Not reachable: " + host + ":" + port + " " + e.getMessage(), false, false, false);
            return false;
        } finally {
            // The socket is closed on every path, so a probe leaves no connection open.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    public final boolean checkFtpHost(String host) {
        String port = prefs().getString3("edittext_port_internal", "80");
        // The host is probed on the web interface port with the internal https setting. A null or
        // empty host returns false without touching the network.
        return host != null && host.length() > 0 && isReachableFast(host, port, prefs().getBoolean2("check_https_internal", false));
    }

    // ---- HTTP

    public final HttpURLConnection openConnection2(String base, String fileUrl, String sessionToken, boolean post, boolean useAuth, String user, String password, boolean useCaches, int connectMs, int readMs) throws IOException {
        // A full URL in fileUrl is used as is; otherwise it is appended to base, and a null
        // fileUrl adds nothing.
        String url = fileUrl != null && fileUrl.startsWith("http") ? fileUrl : base + (fileUrl == null ? "" : fileUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectMs);
        connection.setReadTimeout(readMs);
        connection.setUseCaches(useCaches);
        if (post) {
            connection.setRequestMethod("POST");
        }
        if (sessionToken != null && sessionToken.length() > 0) {
            connection.setRequestProperty("Cookie", "sessionid=" + sessionToken);
        }
        // basicAuthUsed is set just before a new JVM-wide default Authenticator is installed.
        // Authenticator.setDefault affects every HttpURLConnection in the process, not only this
        // one. The Basic header is also sent on the first request.
        if (useAuth) {
            this.basicAuthUsed = true;
            Authenticator.setDefault(new ServerAuthenticator(this, user, password, 0));
            connection.setRequestProperty("Authorization", "Basic " + new String(app.codec.Base64Codec.encode((user + ":" + password).getBytes())));
        }
        return connection;
    }

    /**
     * Writes the same text to both fields and to the log, so lastResult reads as the failure until
     * a later call replaces it.
     */
    public final void recordFailure(String text) {
        this.lastResult = text;
        this.lastError = text;
        AppHelper.log("Receiver: " + text, false, true, false);
    }

    /**
     * GET of path on the given profile's web interface, parsed with handler. Returns the parsed
     * items, or null when the request or parsing failed (lastResult/lastError tell why).
     */
    public final List request(int profile, String path, DefaultCodecSelector handler) {
        ProfilePreferences p = prefs();
        String base = getBaseUrl(profile);
        if (base.contains("://:")) {
            recordFailure("UNKNOWN");
            return null;
        }
        return this.request(base, path, p.getStringForProfile(profile, "session_token"), p.getBooleanForProfile(profile, "check_useauthentication_internal"),
                p.getStringForProfile(profile, "edittext_user_internal"), p.getStringForProfile(profile, "edittext_password_internal"), handler);
    }

    /** GET of path at base, parsed with handler: the parsed items, or null when that failed. */
    public final List request(String base, String path, String token, boolean useAuth, String user, String password, DefaultCodecSelector handler) {
        HttpURLConnection connection = null;
        try {
            // Connect timeout is 5 s, read timeout 30 s, and caches are off. The GET is actually
            // sent when getResponseCode is first called.
            connection = this.openConnection2(base, path, token, false, useAuth, user, password, false, 5000, 30000);
            int code = connection.getResponseCode();
            // A status of 400 or above is recorded as code/message plus path, for example
            // "401/Unauthorized /web/timerlist"; anything lower is parsed.
            if (code >= 400) {
                recordFailure(code + "/" + connection.getResponseMessage() + " " + path);
                return null;
            }
            InputStream stream = connection.getInputStream();
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // With namespace awareness, SAX fills localName, which the handlers compare with
                // their tag names; without it, localName may arrive empty.
                factory.setNamespaceAware(true);
                factory.newSAXParser().parse(stream, handler);
            } finally {
                stream.close();
            }
            // Success clears lastError but leaves lastResult as an earlier call set it.
            this.lastError = null;
            return handler.resolveGenres();
        } catch (Exception e) {
            // An exception without a message is recorded as UNKNOWN; otherwise as class name and
            // message, for example "SocketTimeoutException: Read timed out".
            recordFailure(e.getMessage() == null ? "UNKNOWN" : e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        } finally {
            // disconnect runs on every path, including the early return on an HTTP error.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public final List getData(String path, DefaultCodecSelector handler) {
        return this.request(prefs().getActiveProfile(), path, handler);
    }

    /** Runs a command path answered by e2simplexmlresult; true when the receiver says so. */
    public final boolean runCommand(String path) {
        // The handler's first item is a ResultState. A failed request returns false with
        // lastResult set by recordFailure; an empty answer returns false and leaves lastResult
        // untouched.
        List result = this.getData(path, new TypedElementHandler("e2simplexmlresult", 7));
        if (result == null || result.size() == 0) {
            return false;
        }
        ResultState state = (ResultState) result.get(0);
        this.lastResult = state.text;
        return state.ok;
    }

    // ---- services and EPG

    public List getBouquets(Context context, boolean save) {
        // One request fetches the bouquet list, then one more per bouquet fetches its services, so
        // N bouquets cost N+1 round trips. A failed list request returns null. A failed service
        // request keeps the bouquet without services instead of dropping it.
        List list = this.getData("/web/getservices", new TypedElementHandler("e2service", 3));
        if (list == null) {
            return null;
        }
        ArrayList bouquets = new ArrayList();
        for (Object item : list) {
            ServiceReference entry = (ServiceReference) item;
            Bouquet bouquet = new Bouquet(Integer.MAX_VALUE);
            bouquet.setName(entry.getServiceName());
            bouquet.setReference(entry.getReference());
            List services = this.getServices(entry.getReference());
            if (services != null) {
                bouquet.setServices(services);
            }
            bouquets.add(bouquet);
        }
        return bouquets;
    }

    public final List getServices(String bouquetRef) {
        return this.getData("/web/getservices?sRef=" + urlEncode(bouquetRef), new TypedElementHandler("e2service", 3));
    }

    public List getEventList(ServiceReference service, boolean zap, boolean zapStream) {
        if (zap) {
            this.zapTo(service);
        } else if (zapStream) {
            // Opening the service's stream makes the receiver tune to it
            try {
                // The URL carries no credentials and uses the service port. At most 1024 bytes are
                // read before the stream and connection are closed.
                HttpURLConnection connection = (HttpURLConnection) new URL(this.buildStreamUrl("", service.getReference(), null, false, false)).openConnection();
                try {
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    InputStream stream = connection.getInputStream();
                    try {
                        stream.read(new byte[1024]);
                    } finally {
                        stream.close();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // A failed stream open is only logged; the EPG request below still runs.
                AppHelper.log("Stream zap failed: " + e.getMessage(), false, false, false);
            }
        }
        return this.getData("/web/epgservice?sRef=" + urlEncode(service.getReference()), new EpgEventHandler("e2event", false));
    }

    /** Now and next event of each service of the bouquet; the next event is the now event's parent. */
    public List getEpgNowNext(Bouquet bouquet) {
        return this.getData("/web/epgnownext?bRef=" + urlEncode(bouquet.getReference()), new EpgEventHandler("e2event", true));
    }

    public boolean zapTo(ServiceReference service) {
        return this.runCommand("/web/zap?sRef=" + urlEncode(service.getReference()));
    }

    /** Name of the service the receiver shows now, or null. */
    public final String checkConnection() {
        List list = this.getData("/web/getcurrent", new TypedElementHandler("e2service", 3));
        return list == null || list.size() == 0 ? null : ((ServiceReference) list.get(0)).getServiceName();
    }

    // ---- power

    /** The app's power codes (2 off, 3 reboot, 4 restart GUI, 5 wake up, 6 standby) are the web interface's newstate + 1. */
    public final List setPowerState(int state) {
        // For example, setPowerState(6) for standby sends newstate=5.
        return this.getData("/web/powerstate?newstate=" + (state - 1), new TypedElementHandler("e2powerstate", 1));
    }

    /** -1 no answer, 2 an answer without power state, 0 standby, 1 running. */
    public int getPowerState(int profile) {
        // Asks the given profile's receiver, not necessarily the active one. The first item's name
        // carries the standby flag: "true" in any case gives 0, any other text gives 1.
        List list = this.request(profile, "/web/powerstate", new TypedElementHandler("e2powerstate", 1));
        if (list == null) {
            return -1;
        }
        if (list.size() == 0 || ((NameHolder) list.get(0)).name == null) {
            return 2;
        }
        return "true".equalsIgnoreCase(((NameHolder) list.get(0)).name) ? 0 : 1;
    }

    public boolean isBoxOn() {
        // Only a running receiver counts; no answer (-1), standby (0) and an answer without a
        // state (2) all give false.
        return this.getPowerState(prefs().getActiveProfile()) == 1;
    }

    // ---- device

    public NetworkConfig fetchDeviceInfo(String host, String user, String password, String port, boolean https) {
        // The base address comes from the arguments instead of the stored profile. No session
        // token is sent, and authentication is used only when a user name is given.
        List items = this.request((https ? "https://" : "http://") + stripScheme(host) + ":" + port, "/web/deviceinfo", null,
                user != null && user.length() > 0, user, password, new DeviceInfoHandler());
        return items != null && items.size() > 0 ? (NetworkConfig) items.get(0) : null;
    }

    public final NetworkConfig getDeviceInfo() {
        List list = this.getData("/web/deviceinfo", new DeviceInfoHandler());
        return list == null || list.size() == 0 ? null : (NetworkConfig) list.get(0);
    }

    public NetworkConfig getDeviceInfoSafe() {
        try {
            // getDeviceInfo already turns request failures into null. This catch also covers
            // exceptions thrown outside the request, such as a failing cast of the first item.
            return this.getDeviceInfo();
        } catch (Exception e) {
            AppHelper.logException("getDeviceInfoSafe", e);
            return null;
        }
    }

    /** Tuners as items, the device name as name and the current service's name as type. */
    public ProviderGroup getDeviceAbout() {
        NetworkConfig device = this.getDeviceInfo();
        if (device == null) {
            return null;
        }
        ProviderGroup about = new ProviderGroup();
        // Makes two requests: device info, then checkConnection for the current service.
        // device.servers must be non-null, since addAll(null) throws.
        about.name = device.mask;
        about.url = this.getBaseUrlInternal();
        about.items.addAll(device.servers);
        about.type = this.checkConnection();
        return about;
    }

    // ---- timers

    public List getTimerList(boolean vps, boolean unused) {
        return this.getData("/web/timerlist", new TypedElementHandler("e2timer", 9));
    }

    /** Adds the timer, or changes oldTimer into it when oldTimer is given. */
    public boolean addTimer(BaseService timer, Context context, BaseService oldTimer, boolean justPlay, boolean vps) {
        // Add and change share one parameter list. A change also sends the old timer's channel,
        // begin and end, plus deleteOldOnSave=1.
        StringBuilder path = new StringBuilder(oldTimer == null ? "/web/timeradd" : "/web/timerchange");
        path.append("?sRef=").append(urlEncode(timer.getReference()));
        path.append("&begin=").append(timer.getStartSeconds()).append("&end=").append(timer.getEndSeconds());
        path.append("&name=").append(urlEncode(timer.getName()));
        path.append("&description=").append(urlEncode(timer.primaryInfo));
        path.append("&dirname=").append(urlEncode(timer.folder));
        path.append("&eit=").append(urlEncode(timer.tag));
        // Only status "1" disables the timer; any other value, null included, sends disabled=0.
        path.append("&disabled=").append("1".equals(timer.status) ? "1" : "0");
        path.append("&justplay=").append(justPlay ? "1" : "0");
        path.append("&vpsplugin_enabled=").append(vps ? "1" : "0");
        path.append("&afterevent=3");
        if (oldTimer != null) {
            path.append("&channelOld=").append(urlEncode(oldTimer.getReference()));
            path.append("&beginOld=").append(oldTimer.getStartSeconds()).append("&endOld=").append(oldTimer.getEndSeconds());
            path.append("&deleteOldOnSave=1");
        }
        return this.runCommand(path.toString());
    }

    public boolean deleteTimer(BaseService timer) {
        // The timer is identified by its reference, begin and end seconds only.
        return this.runCommand("/web/timerdelete?sRef=" + urlEncode(timer.getReference()) + "&begin=" + timer.getStartSeconds() + "&end=" + timer.getEndSeconds());
    }

    /** The AutoTimer plugin's list; each entry as a Timer2 (name, match as description, location, enabled). */
    public List getAutoTimers() {
        // An anonymous handler: the base startElement calls createContent on each timer element to
        // start a Timer2, and this override then fills it from that element's attributes.
        return this.getData("/autotimer", new DefaultCodecSelector("timer") {
            @Override
            public void createContent() {
                this.current = new Timer2();
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                super.startElement(uri, localName, qName, attributes);
                if ("timer".equals(localName)) {
                    Timer2 timer = (Timer2) this.current;
                    timer.name = attributes.getValue("name");
                    timer.setPrimaryInfo(attributes.getValue("match"));
                    timer.tag = attributes.getValue("id");
                    timer.location = attributes.getValue("location");
                    // enabled="yes" gives disabled 0; any other value, or a missing attribute,
                    // gives 1.
                    timer.disabled = "yes".equals(attributes.getValue("enabled")) ? 0 : 1;
                }
            }
        });
    }

    // ---- movies and locations

    public List getMovieList(String location, boolean unused) {
        // The directory is sent with a trailing '/'. For example, /hdd/movie becomes
        // dirname=%2Fhdd%2Fmovie%2F, and null sends an empty dirname. The handler gets the
        // location as passed.
        String dir = location == null ? "" : (location.endsWith("/") ? location : location + "/");
        return this.getData("/web/movielist?dirname=" + urlEncode(dir), new MovieInfoHandler(location));
    }

    public boolean deleteMovie(String ref) {
        return this.runCommand("/web/moviedelete?sRef=" + urlEncode(ref));
    }

    public final boolean moveMovie(String ref, String targetDir) {
        return this.runCommand("/web/moviemove?sRef=" + urlEncode(ref) + "&dirname=" + urlEncode(targetDir));
    }

    public final LocationList getLocations() {
        List list = this.getData("/web/getlocations", new TypedElementHandler("e2locations", 0));
        // Only the first item is used; the result is null when the request failed or returned
        // nothing.
        return list == null || list.size() == 0 ? null : (LocationList) list.get(0);
    }

    // ---- FTP

    public final FtpClient openFtp() {
        ProfilePreferences p = prefs();
        // The FTP host setting falls back to the web interface host; with neither set the result
        // is null, and callers skip FTP.
        String host = stripScheme(p.getString3("edittext_host_ftp", p.getString3("edittext_host_internal", "")));
        if (host.length() == 0) {
            return null;
        }
        int port;
        try {
            // A port that is not a number falls back to 21.
            port = Integer.parseInt(p.getString3("edittext_portftp", "21").trim());
        } catch (Exception e) {
            port = 21;
        }
        return new FtpClient(host, port, p.getString3("edittext_user_ftp", "root"), p.getString3("edittext_password_ftp", ""));
    }

    /** The folders below dir (dir included), each ending in '/', read over FTP. */
    public LocationList loadFtpLocations(String dir) {
        LocationList list = new LocationList();
        FtpClient ftp = this.openFtp();
        if (ftp == null) {
            return list;
        }
        // The trash folder, by default /hdd/movie/.Trash, is left out of the walk.
        String trash = prefs().getString3("edittext_trash_dir", "/hdd/movie/.Trash");
        try {
            ftp.connect();
            ftp.enterPassiveMode();
            ArrayList<String> pending = new ArrayList<>();
            // Breadth-first walk: pending is a queue of paths that each end in '/', so a child
            // path is the parent plus the name plus '/'. Folders whose names start with '.' are
            // not entered.
            pending.add(dir.endsWith("/") ? dir : dir + "/");
            while (pending.size() > 0) {
                String current = pending.remove(0);
                list.locations.add(current);
                for (FTPFile file : ftp.listDirectories(current)) {
                    String child = current + file.getName() + "/";
                    if (!file.getName().startsWith(".") && !LocationList.isSameLocation(child, trash)) {
                        pending.add(child);
                    }
                }
            }
        } catch (Exception e) {
            // On failure the folders found so far are still returned, with the error in lastError.
            recordFailure(e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
            }
        }
        return list;
    }

    /** Logs in over FTP and looks for the movie folder. */
    public final boolean checkMovieDirs() {
        FtpClient ftp = this.openFtp();
        if (ftp == null) {
            recordFailure("UNKNOWN");
            return false;
        }
        try {
            ftp.connect();
            ftp.enterPassiveMode();
            String dir = prefs().getString3("edittext_movie_dir", "/hdd/movie");
            // The folder is tried as set and then below /media, for example /hdd/movie and then
            // /media/hdd/movie.
            boolean found = ftp.changeWorkingDirectory(dir) || ftp.changeWorkingDirectory("/media" + dir);
            // Success clears lastResult, but lastError keeps any earlier failure.
            this.lastResult = found ? null : "Movie folder not found: " + dir;
            return found;
        } catch (Exception e) {
            recordFailure(e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
            }
        }
    }

    public static final String[] PICON_DIRS = {"/usr/share/enigma2/picon", "/media/hdd/picon", "/media/usb/picon", "/picon"};

    /** The receiver's picon folder, looked up over FTP on a connected client, or null. */
    public final String findPiconDir(FtpClient ftp) throws IOException {
        // Folders are tried in PICON_DIRS order and the first that exists wins; the client is left
        // inside it.
        for (String dir : PICON_DIRS) {
            if (ftp.changeWorkingDirectory(dir)) {
                return dir;
            }
        }
        return null;
    }

    public final boolean hasPiconDir() {
        FtpClient ftp = this.openFtp();
        if (ftp == null) {
            return false;
        }
        try {
            ftp.connect();
            ftp.enterPassiveMode();
            return this.findPiconDir(ftp) != null;
        } catch (Exception e) {
            recordFailure(e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
            }
        }
    }

    /** Downloads a picture over FTP and decodes it scaled down to at most maxWidth x maxHeight. */
    public static Bitmap getSafeBitmap(FTPFile file, FtpClient ftp, String path, int maxWidth, boolean unused, int maxHeight) throws IOException {
        InputStream stream = ftp.retrieveFileStream(path);
        if (stream == null) {
            return null;
        }
        // The buffer starts at the file size when known, otherwise 64 KiB, and grows as needed
        // either way.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(file != null && file.getSize() > 0 ? (int) file.getSize() : 65536);
        byte[] buffer = new byte[16384];
        int read;
        try {
            while ((read = stream.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
        } finally {
            stream.close();
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds, so the picture is never built at full size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // The sample doubles while halving once more would still leave both sides at or above the
        // limit. For example, 1600x1200 with a 400x400 limit: sample 2 leaves 800x600, but 4 would
        // give 400x300, which fails on the height, so the sample stays 2.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        // A fresh Options object, so inJustDecodeBounds is off for the real decode.
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Picons from the receiver's picon folder (FTP), file name = reference with '_' for ':'. */
    public void updateRenvalia(HashMap map, Context context, int count, EpgDatabase database) {
        FtpClient ftp = this.openFtp();
        if (ftp == null) {
            return;
        }
        int done = 0;
        try {
            ftp.connect();
            ftp.enterPassiveMode();
            // Binary mode is set before any transfer, so PNG bytes arrive unchanged.
            ftp.setBinaryMode();
            String dir = this.findPiconDir(ftp);
            if (dir == null) {
                // Without a picon folder nothing is loaded; the finally block still disconnects.
                return;
            }
            Iterator iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String ref = (String) entry.getKey();
                // For example, reference 1:0:1:ABC:0:0:0:0:0:0: becomes 1_0_1_ABC_0_0_0_0_0_0,
                // with the trailing underscores stripped, and .png is added.
                String name = ref.replace(':', '_');
                while (name.endsWith("_")) {
                    name = name.substring(0, name.length() - 1);
                }
                String path = dir + "/" + name + ".png";
                FTPFile file = ftp.findFile(path);
                if (file != null) {
                    Bitmap bitmap = getSafeBitmap(file, ftp, path, 400, false, 400);
                    // With Commons Net, each retrieveFileStream has to be followed by
                    // completePendingCommand before the next command on the connection.
                    ftp.completePendingCommand();
                    if (bitmap != null) {
                        database.savePicon(ref, bitmap, true);
                        ++piconCount;
                    }
                }
                // Progress counts every entry looked at, found or not, and is posted after each
                // one.
                AppHelper.getInstanceFor(context).runAsync(++done, "PROGRESS_PICON_COUNT");
            }
        } catch (Exception e) {
            recordFailure(e.getClass().getSimpleName() + ": " + e.getMessage());
        } finally {
            try {
                ftp.disconnect();
            } catch (IOException ignored) {
            }
        }
    }

    /** Picons from the picon server: one PiconLoadTask per entry, four at a time. */
    public void downloadRenvalia(HashMap map, Context context, int count, EpgDatabase database) {
        ArrayList files = AppHelper.loadInternetFileList();
        if (files == null) {
            return;
        }
        HashMap replacements = new HashMap();
        for (Object file : files) {
            // Names are keyed by their trimmed, lower-cased form. For example, " Channel One.png"
            // is stored under channel one.png and maps to Channel One.png.
            replacements.put(((String) file).trim().toLowerCase(), ((String) file).trim());
        }
        int[] maxResult = new int[1];
        int[] progressCount = new int[1];
        // The latch starts at the map size and goes to every task; this method waits on the
        // executor, not on the latch.
        CountDownLatch latch = new CountDownLatch(map.size());
        ExecutorService executor = Executors.newFixedThreadPool(4);
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            executor.execute(new PiconLoadTask(replacements, (Map.Entry) iterator.next(), context, database, maxResult, progressCount, latch));
        }
        executor.shutdown();
        try {
            // shutdown lets the queued tasks finish. The wait ends after 30 minutes at most, and
            // the method may return while tasks are still running.
            executor.awaitTermination(30, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    // ---- SSH

    public final Session openSsh() throws Exception {
        ProfilePreferences p = prefs();
        // SSH uses the FTP user and password with the web interface host on port 22, and
        // connecting gives up after 5 s.
        Session session = new JSch().getSession(p.getString3("edittext_user_ftp", "root"), stripScheme(p.getString3("edittext_host_internal", "")), 22);
        session.setPassword(p.getString3("edittext_password_ftp", ""));
        session.setConfig("StrictHostKeyChecking", "no");
        session.connect(5000);
        return session;
    }

    /** Runs the command on the receiver; its output goes to commandOutput. Returns the exit status. */
    public final int runSshCommand(String command) throws Exception {
        this.commandOutput.setLength(0);
        Session session = this.openSsh();
        try {
            ChannelExec channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            // The input stream is taken before connect, so output written right after the command
            // starts is not missed.
            InputStream stream = channel.getInputStream();
            channel.connect(5000);
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) > 0) {
                this.commandOutput.append(new String(buffer, 0, read, "UTF-8"));
            }
            // After the output ends, the loop polls every 50 ms until the channel closes, because
            // JSch reports the exit status only once it is closed.
            while (!channel.isClosed()) {
                Thread.sleep(50);
            }
            channel.disconnect();
            return channel.getExitStatus();
        } finally {
            // The session is closed even when the command throws.
            session.disconnect();
        }
    }

    public final boolean executeSshCommand(String command) {
        try {
            // Only a thrown exception counts as failure; a non-zero exit status still returns
            // true.
            this.runSshCommand(command);
            return true;
        } catch (Exception e) {
            recordFailure(e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }

    // ---- playback

    /** Hands the stream to the chosen external player; without a package to any app for video. */
    public static boolean startExternalPlayer(Intent intent, Activity activity, String packageName, String url, String title, String subtitle, BaseService service, boolean force, String ref, String name, boolean newTask) {
        try {
            if (packageName != null) {
                intent.setPackage(packageName);
            }
            intent.putExtra("title", title != null ? title : name);
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // When no app handles the intent, startActivity throws; the exception is logged and
            // reported as false.
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            AppHelper.logException("startExternalPlayer " + url, e);
            return false;
        }
    }

    /**
     * Plays the service (or the given URL) in the player chosen for it; force keeps the app's own
     * player.
     */
    public final boolean startStream(Activity activity, BaseService service, String ref, String url, String name, boolean force) {
        try {
            // The new BaseService object gets the fields set below, so they are written on it and
            // not on the caller's service.
            BaseService channel = service != null ? new BaseService(service) : new BaseService();
            // Without a service, one is built from the reference and the name, and the name serves
            // as both service name and title.
            if (service == null) {
                channel.setReference(ref);
                channel.setServiceName(name);
                channel.setName(name);
            }
            if (url != null) {
                // A given URL travels in note, with pinned set.
                channel.pinned = true;
                channel.note = url;
            }
            // force passes null in place of the preferred player looked up for the channel.
            TVVideoActivity.startPlayer(activity, channel, null, force ? null : TVVideoActivity.getPreferredPlayer(activity, channel));
            return true;
        } catch (Exception e) {
            recordFailure(e.getClass().getSimpleName() + ": " + e.getMessage());
            return false;
        }
    }
}
