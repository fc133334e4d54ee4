package de.zenrotec.dreamepg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.RemoteAction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import androidx.appcompat.app.AlertDialog;

import app.channels.BouquetRowAdapter;
import app.epg.AppHelper;
import app.model2.BaseService;
import app.model2.Broadcaster;
import app.store.PurchaseManager;
import app.tvrecommend.PlaybackSession;
import app.task.EpgUpdateTask;
import app.task.TaskManager;
import app.tasks.BillingClientImpl;
import app.ui.ProfilePreferences;
import app.ui.ScreenNavigator;
import app.ui.TimeshiftManager;
import builder.DefaultBuilder;
import com.android.billingclient.api.Purchase;
import de.zenrotec.dreamepg.rich.RichTvInputService;
import de.zenrotec.dreamepg.leanback.LeanbackScreensTest;
import de.zenrotec.dreamepg.leanback.PlayerControlsFragment;
import de.zenrotec.dreamepg.tv.player.R;
import exo.player.ExoMediaPlayer;
import org.apache.ftpserver.FtpServer;
import receiver.ReceiverStandIn;

/** Playback: the player screen as the program starts it, with the receiver stand-in's bouquets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class PlayerTest {
    static final String ONE = "1:0:19:283D:3FB:1:C00000:0:0:0:";
    static final String TWO = "1:0:19:2B66:3F3:1:C00000:0:0:0:";
    Application app;
    HttpServer server;
    ReceiverStandIn receiver;
    ProfilePreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProfilePreferences.instance = null;
        AppHelper.instance = null;
        AppHelper.defaultServices = null;
        TaskManager.instance = null;
        TimeshiftManager.instance = null;
        PurchaseManager.instance = null;
        BillingClientImpl.purchases.clear();
        BouquetRowAdapter.openAdapters.clear();
        TVVideoActivity.currentChannel = null;
        TVVideoActivity.currentServiceRef = null;
        ScreenNavigator.mainListShown = false;
        PlayerControlsFragment.instance = null;
        TVVideoActivity.isPinVerified = false;
        receiver = new ReceiverStandIn();
        receiver.load(new File("stubs/receiver/sample-data.xml"));
        server = receiver.start(0);
        prefs = ProfilePreferences.initInstance(app);
        prefs.putString("edittext_host_internal", "127.0.0.1");
        prefs.putString("edittext_port_internal", String.valueOf(server.getAddress().getPort()));
        prefs.putBoolean("setup_complete", true);
        prefs.putBoolean("help_osd_v9", true);
        // the bouquets come from the receiver off the main thread, as the data update fetches them
        Thread fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                AppHelper.getInstanceFor(app).getBouquets();
            }
        });
        fetch.start();
        fetch.join(20000);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Only a test records a purchase: the billing stand-in then reports it to the purchase manager. */
    static void pay(Activity activity) throws Exception {
        BillingClientImpl.purchases.add(new Purchase("{\"productId\":\"de.zenrotec.dreamepg.tv.player.premium.entitlement\",\"purchaseToken\":\"t\"}"));
        PurchaseManager.getInstance(activity).restore();
    }

    TVVideoActivity open(Intent intent) {
        TVVideoActivity activity = Robolectric.buildActivity(TVVideoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    TVVideoActivity openLink(String path) {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse("playertv://" + AppHelper.getInstanceFor(app).getAppIdentifier() + path)));
    }

    static void click(TVVideoActivity activity, int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BaseService live(String ref, String name) {
        BaseService channel = new BaseService();
        channel.setReference(ref);
        channel.setServiceName(name);
        return channel;
    }

    @Test
    public void deepLinkPlaysServiceFromReceiverOnInternalPlayer() {
        TVVideoActivity activity = openLink("/play/" + ONE);
        assertEquals("http://127.0.0.1:8001/" + ONE, activity.streamUrl);
        assertTrue(activity.player instanceof DefaultBuilder);
        assertEquals("Channel One HD", TVVideoActivity.currentChannel.getServiceName());
    }

    /** The player's start, queued from a background task, has run on the main looper. */
    static void awaitStart(TVVideoActivity activity) throws Exception {
        for (int i = 0; i < 200 && activity.previousTask != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The receiver's streaming port is asked for the service (the main looper runs the player's start). */
    void awaitStream(String ref) throws Exception {
        for (int i = 0; i < 200 && !receiver.streamRequests.contains("/" + ref); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(receiver.streamRequests.toString(), receiver.streamRequests.contains("/" + ref));
    }

    @Test
    public void streamIsRequestedOnOpenAndOnChannelKey() throws Exception {
        prefs.putString("global_player", "EXO");
        HttpServer streams = receiver.startStreams();
        prefs.putString("edittext_port_streaming_service", String.valueOf(receiver.streamPort));
        try {
            pay(Robolectric.buildActivity(Activity.class).setup().get());
            TVVideoActivity activity = openLink("/play/" + ONE);
            awaitStream(ONE);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP));
            awaitStream(TWO);
            // a number zaps as well; the info bar shows the channel's running and next event (the EPG as an update stores it)
            LeanbackScreensTest.inBackground(new Callable<Object>() {
                public Object call() {
                    TaskManager.processTask(new EpgUpdateTask("EPG", AppHelper.getInstanceFor(app).getBouquets().get(0)), app, null, false, null);
                    return null;
                }
            });
            receiver.streamRequests.clear();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_1));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1));
            // the number is zapped after a pause for more digits
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            awaitStream(ONE);
            String title = ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString();
            String next = ((TextView) activity.findViewById(R.id.textViewTitleNext)).getText().toString();
            assertTrue(title + " / " + next, title.endsWith(" - Quiz Show") && next.endsWith(" - Evening Film"));
            // a leading zero is typed as well
            for (int key : new int[] {KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2}) {
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            awaitStream(TWO);
        } finally {
            streams.stop(0);
        }
    }

    @Test
    public void channelKeyWithTheControlsOpenClosesThemAndShowsTheNewChannel() throws Exception {
        pay(Robolectric.buildActivity(Activity.class).setup().get());
        TVVideoActivity activity = openLink("/play/" + ONE);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        // OK opens the player controls, with the running event's details
        assertNotNull(activity.getFragmentManager().findFragmentByTag("PlayBackControls"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("PlayBackControls"));
        assertEquals(TWO, TVVideoActivity.currentChannel.getReference());
        // opened again, they hide by themselves after a minute without input
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(ScreenNavigator.mainListShown);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertFalse(ScreenNavigator.mainListShown);
    }

    @Test
    public void protectedBouquetAsksForPinBeforePlaying() {
        // the settings keep the references of the protected bouquets
        String favourites = AppHelper.getInstanceFor(app).getBouquets().get(0).reference;
        prefs.putStringSet("protected_bqs", new java.util.HashSet<String>(java.util.Arrays.asList(favourites)));
        TVVideoActivity activity = openLink("/play/" + ONE);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("fragment_change_pin_dialog"));
        assertNull(activity.streamUrl);
        // the right PIN unlocks the bouquet and starts the stream
        AppHelper.getInstanceFor(app).runAsync(5, "PIN_SUCCESS");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:8001/" + ONE, activity.streamUrl);
        assertNull(openLink("/play/" + ONE).getFragmentManager().findFragmentByTag("fragment_change_pin_dialog"));
    }

    @Test
    public void transcodingSettingPlaysFromTranscodingPort() {
        prefs.putBoolean("transcoding_enabled", true);
        TVVideoActivity activity = openLink("/play/" + ONE);
        assertEquals("http://127.0.0.1:8002/" + ONE, activity.streamUrl);
    }

    @Test
    public void startPlayerOpensPlayerScreenWithExoWhenChosen() {
        prefs.putString("global_player", "EXO");
        BaseService channel = live(TWO, "Channel Two HD");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TVVideoActivity.startPlayer(host, channel, "Favourites (TV)", TVVideoActivity.getPreferredPlayer(host, channel));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TVVideoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        TVVideoActivity activity = open(started);
        assertTrue(activity.player instanceof ExoMediaPlayer);
        assertEquals("http://127.0.0.1:8001/" + TWO, activity.streamUrl);
    }

    @Test
    public void channelSettingWithOwnDecodingKeepsInternalPlayer() {
        prefs.putString("global_player", "EXO");
        AppHelper.getInstanceFor(app).saveServiceSettings(new Broadcaster(ONE, -1, -1, -1, null, 0, -1));
        assertTrue(openLink("/play/" + ONE).player instanceof DefaultBuilder);
    }

    @Test
    public void externalPlayerGetsStreamUrlInViewIntent() throws Exception {
        PackageInfo vlc = new PackageInfo();
        vlc.packageName = "org.videolan.vlc";
        shadowOf(app.getPackageManager()).installPackage(vlc);
        prefs.putString("global_player", "org.videolan.vlc");
        prefs.putBoolean("check_always_zap", true);
        BaseService channel = live(TWO, "Channel Two HD");
        channel.setName("Quiz Show");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TVVideoActivity.startPlayer(host, channel, null, TVVideoActivity.getPreferredPlayer(host, channel));
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("org.videolan.vlc", view.getPackage());
        assertEquals("video/*", view.getType());
        assertEquals("http://127.0.0.1:8001/" + TWO, view.getDataString());
        assertEquals("Quiz Show", view.getStringExtra("title"));
        // the receiver is switched to the service too, so that its stream port serves it
        for (int i = 0; i < 100 && !TWO.equals(receiver.currentRef); i++) {
            Thread.sleep(50);
        }
        assertEquals(TWO, receiver.currentRef);
    }

    @Test
    public void missingExternalPlayerFallsBackToPlayerScreen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TVVideoActivity.startPlayer(host, live(ONE, "Channel One HD"), null, "org.example.absent");
        assertNotNull(ShadowAlertDialog.getLatestDialog());
        assertEquals(TVVideoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void streamUrlFollowsReceiverSettings() {
        prefs.putString("edittext_host_streaming", "http://10.0.0.9");
        prefs.putString("edittext_port_streaming_service", "9001");
        prefs.putBoolean("check_useauthentication_stream", true);
        prefs.putString("edittext_user_stream", "root");
        prefs.putString("edittext_password_stream", "p w");
        assertEquals("http://root:p+w@10.0.0.9:9001/" + ONE, TVVideoActivity.resolveStreamUrl(app, false, false, live(ONE, "x")));
        assertEquals("http://10.0.0.9:8002/" + ONE, TVVideoActivity.resolveStreamUrl(app, true, false, live(ONE, "x")));
        BaseService movie = live(null, "x");
        movie.summary = "/hdd/movie/film.ts";
        movie.note = "1:0:0:0:0:0:0:0:0:0:/hdd/movie/film.ts";
        assertEquals("http://10.0.0.9:80/file?file=%2Fhdd%2Fmovie%2Ffilm.ts", TVVideoActivity.resolveStreamUrl(app, false, false, movie));
        String iptv = "4097:0:1:0:0:0:0:0:0:0:http%3a//127.0.0.1%3a8099/live.ts:Web Channel";
        assertEquals("http://127.0.0.1:8099/live.ts", TVVideoActivity.resolveStreamUrl(app, false, false, live(iptv, "Web Channel")));
    }

    @Test
    public void zapUpAndDownWalksTheBouquetWhenPaid() throws Exception {
        pay(Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(android.support.v4.media.e_2.A());
        TVVideoActivity activity = openLink("/play/" + ONE);
        click(activity, R.id.imageButtonServiceNext);
        assertEquals(TWO, TVVideoActivity.currentChannel.getReference());
        assertEquals("http://127.0.0.1:8001/" + TWO, activity.streamUrl);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarLayout).getVisibility());
        click(activity, R.id.imageButtonServicePrev);
        assertEquals("http://127.0.0.1:8001/" + ONE, activity.streamUrl);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutPremiumOnlyFreeChannelsKeepPlaying() throws Exception {
        assertFalse(android.support.v4.media.e_2.A());
        BouquetRowAdapter.openAdapters.add(ONE);
        TVVideoActivity free = openLink("/play/" + ONE);
        awaitStart(free);
        assertTrue(free.player.isPlaying());
        assertFalse(free.isFinishing());
        TVVideoActivity other = openLink("/play/" + TWO);
        awaitStart(other);
        assertTrue(other.isFinishing());
        Intent buy = shadowOf(other).getNextStartedActivity();
        assertEquals("BUY", buy.getAction());
        assertEquals(MainActivityTV.class.getName(), buy.getComponent().getClassName());
    }

    /** The recording /hdd/movie/film.ts, as the movie update stores it. */
    void insertFilm() {
        ContentValues row = new ContentValues();
        row.put("title", "Evening Film");
        row.put("file", "/hdd/movie/film.ts");
        row.put("servicereffile", "1:0:0:0:0:0:0:0:0:0:/hdd/movie/film.ts");
        row.put("length", 5400);
        AppHelper.getInstanceFor(app).database.db.insert("movies", null, row);
    }

    @Test
    public void movieLinkPlaysRecordingAndResumesWhereItWasLeft() {
        prefs.putBoolean("load_movie_pos", false);
        insertFilm();
        String link = "/play/" + ONE + "/1/;hdd;movie;film.ts/film.ts";
        TVVideoActivity first = openLink(link);
        assertEquals("Evening Film", TVVideoActivity.currentChannel.getName());
        assertEquals("http://127.0.0.1:80/file?file=%2Fhdd%2Fmovie%2Ffilm.ts", first.streamUrl);
        // the player reports 40 % watched, then the screen is left and the link opened again
        first.onProgress(0.4f, 2160);
        TVVideoActivity again = openLink(link);
        final float[] seek = {-1};
        DefaultBuilder player = new DefaultBuilder(again) {
            @Override
            public void setPosition(long duration, float position) {
                seek[0] = position;
            }
        };
        player.initialize(again, again.currentSource, again, false, false);
        again.player = player;
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.399f, seek[0], 0.0001f);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordingReadsItsMarksOverFtpAndSavesTheNewPositionBack() throws Exception {
        // the receiver's cuts file (90 kHz position, mark type): last position 30:00, a cut mark at 10:00
        final File cuts = new File(app.getFilesDir(), "receiver/hdd/movie/film.ts.cuts");
        cuts.getParentFile().mkdirs();
        Files.write(cuts.toPath(), ByteBuffer.allocate(24).putLong(1800 * 90000L).putInt(3).putLong(600 * 90000L).putInt(1).array());
        int port;
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        FtpServer ftp = receiver.startFtp(port, new File(app.getFilesDir(), "receiver"));
        prefs.putString("edittext_portftp", String.valueOf(port));
        prefs.putString("edittext_password_ftp", receiver.ftp.get("password"));
        insertFilm();
        final TVVideoActivity activity = openLink("/play/" + ONE + "/1/;hdd;movie;film.ts/film.ts");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.channelSource != null;
            }
        });
        assertEquals(Arrays.asList(1800 * 90000L), activity.channelSource.marks.get(3));
        // the player reports 40 % watched: the new last position goes to the cuts file, the cut mark stays
        activity.onProgress(0.4f, 2160);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return ByteBuffer.wrap(Files.readAllBytes(cuts.toPath())).getLong() == 2160 * 90000L;
            }
        });
        ftp.stop();
        assertArrayEquals(ByteBuffer.allocate(24).putLong(2160 * 90000L).putInt(3).putLong(600 * 90000L).putInt(1).array(), Files.readAllBytes(cuts.toPath()));
    }

    @Test
    public void pictureInPictureControlsZapToNextService() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        pay(Robolectric.buildActivity(Activity.class).setup().get());
        TVVideoActivity activity = openLink("/play/" + ONE);
        activity.onUserLeaveHint();
        assertTrue(activity.isInPictureInPictureMode());
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        ArrayList<RemoteAction> actions = activity.getPipActions();
        assertEquals(2, actions.size());
        actions.get(1).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:8001/" + TWO, activity.streamUrl);
    }

    HbbTVActivity openHbbtv(String title) {
        ContentValues row = new ContentValues();
        row.put("hbbtv_id", 7);
        row.put("title", title);
        row.put("url", "http://127.0.0.1:1/portal");
        AppHelper.getInstanceFor(app).database.db.insert("hbbtv", null, row);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("playertv://" + AppHelper.getInstanceFor(app).getAppIdentifier() + "/hbbtv/7"));
        HbbTVActivity activity = Robolectric.buildActivity(HbbTVActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void hbbtvLinkWithoutPremiumWarnsAndCloses() {
        HbbTVActivity activity = openHbbtv("Portal");
        assertEquals("http://127.0.0.1:1/portal", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.live_channels_premium_msg), ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hbbtvOpensWithoutWarningWhenPaid() throws Exception {
        pay(Robolectric.buildActivity(Activity.class).setup().get());
        HbbTVActivity activity = openHbbtv("Portal");
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        // Back leaves the page and the screen
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hbbtvLinkToAnUnknownEntryClosesTheScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("playertv://" + AppHelper.getInstanceFor(app).getAppIdentifier() + "/hbbtv/99"));
        assertTrue(Robolectric.buildActivity(HbbTVActivity.class, link).create().get().isFinishing());
    }

    @Test
    public void portalListFetchedAtStartOffersTheChannelPortalOnTheYellowKey() throws Exception {
        // the main screen's start fetches the HbbTV portal list (stubs/receiver/hbbtv-portals.xml)
        Robolectric.buildActivity(MainActivityTV.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppHelper.getInstanceFor(app).database.getHbbTvApps("Channel One HD").size() > 0;
            }
        });
        TVVideoActivity activity = openLink("/play/" + ONE);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PROG_YELLOW));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PROG_YELLOW));
        assertEquals(new File("stubs/receiver/hbbtv/channel-one.html").getAbsoluteFile().toURI().toString(), shadowOf(activity.hbbtvWebView).getLastLoadedUrl());
    }

    @Test
    public void timeshiftRecordsServiceIntoFolderAndChannelKeysSeek() throws Exception {
        File dir = new File(app.getFilesDir(), "timeshift");
        prefs.putBoolean("timeshift_dir_set", true);
        prefs.putString("timeshift_location", dir.getPath());
        pay(Robolectric.buildActivity(Activity.class).setup().get());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TVVideoActivity activity = openLink("/play/" + ONE);
        // PLAY_PAUSE on live TV starts the timeshift
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        Intent record = null;
        for (int i = 0; i < 100 && record == null; i++) {
            Thread.sleep(50);
            record = shadowOf(app).getNextStartedService();
        }
        assertEquals(TimeshiftService.class.getName(), record.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8001/" + ONE, record.getStringExtra("URI"));
        assertEquals(dir.getPath() + "/", record.getStringExtra("DIRECTORY"));
        assertEquals("file://" + dir.getPath() + "/timeshift.ts", TVVideoActivity.getStreamUrl(activity, false, true));
        activity.zapForward();
        assertEquals(ONE, TVVideoActivity.currentChannel.getReference());
    }

    @Test
    public void liveChannelsSessionPlaysOnTheChosenPlayer() {
        RichTvInputService service = Robolectric.setupService(RichTvInputService.class);
        assertTrue(((PlaybackSession) service.onCreateSession("input")).player instanceof DefaultBuilder);
        prefs.putString("live_player", "EXO");
        assertTrue(((PlaybackSession) service.onCreateSession("input")).player instanceof ExoMediaPlayer);
    }
}
