package de.zenrotec.dreamepg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import app.ui.ProfilePreferences;
import com.sun.net.httpserver.HttpServer;
import org.apache.ftpserver.FtpServer;
import receiver.ReceiverStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The start command, no test (its name matches none of surefire's default includes, so `mvn test`
 * skips it): starts the receiver stand-in (stubs/receiver) on 127.0.0.1 with a data file, with
 * starts MainActivityTV and the activities and services it starts (a first start opens the setup wizard, as on a new
 * device; with start.receiver=true the wizard is done with the stand-in as receiver and the main screen
 * follows), sends the keys, prints the texts of the visible views and saves a PNG of the screen.
 *   mvn test -Pstart [-Dstart.receiver=true] [-Dstart.data=FILE] [-Dstart.keys=DPAD_DOWN,wait:500,DPAD_CENTER]
 *            [-Dstart.out=target/start/screen.png] [-Dstart.ftp=FOLDER (served over FTP as the receiver's files)]
 * Keys: KEYCODE_ names without the prefix; wait:MS lets the app run MS milliseconds; shot writes out-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartLauncher {

    /** Dialog windows given window focus (without it ViewRootImpl drops keys). */
    public static final Set<ViewRootImpl> focused = new HashSet<>();

    @Test
    public void start() throws Exception {
        String data = System.getProperty("start.data", "stubs/receiver/sample-data.xml");
        String keys = System.getProperty("start.keys", "");
        String out = System.getProperty("start.out", "target/start/screen.png");
        // the app's crash handler ends the process: print the crash and go on
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                System.out.println("start: uncaught in " + t.getName() + ": " + e);
                e.printStackTrace(System.out);
            }
        });
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.load(new File(data));
        HttpServer server = receiver.start(0);
        HttpServer streams = receiver.startStreams();
        streamPort = receiver.streamPort;
        System.out.println("start: receiver stand-in on 127.0.0.1:" + server.getAddress().getPort() + " (streams on " + streamPort + ") with " + data);
        FtpServer ftp = null;
        int ftpPort = 0;
        if (System.getProperty("start.ftp") != null) {
            try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
                ftpPort = free.getLocalPort();
            }
            ftp = receiver.startFtp(ftpPort, new File(System.getProperty("start.ftp")));
            System.out.println("start: receiver stand-in FTP on 127.0.0.1:" + ftpPort + " serving " + System.getProperty("start.ftp"));
        }
        try {
            Activity a = follow(launch(MainActivityTV.class, null));
            if (Boolean.parseBoolean(System.getProperty("start.receiver", "false"))) {
                a = completeSetup(a, server.getAddress().getPort());
            }
            if (ftp != null) {
                ProfilePreferences.initInstance(a).putString("edittext_portftp", String.valueOf(ftpPort));
                ProfilePreferences.initInstance(a).putString("edittext_user_ftp", receiver.ftp.get("user"));
                ProfilePreferences.initInstance(a).putString("edittext_password_ftp", receiver.ftp.get("password"));
            }
            int n = 0;
            for (String k : keys.split(",")) {
                k = k.trim();
                if (k.isEmpty()) {
                    continue;
                }
                if (k.startsWith("wait:")) {
                    settle(Long.parseLong(k.substring(5)));
                } else if (k.equals("shot")) {
                    write(a, out.replaceAll("\\.png$", "") + "-" + (++n) + ".png");
                } else {
                    press(a, KeyEvent.class.getField("KEYCODE_" + k).getInt(null));
                }
                a = follow(a);
                List<View> views = windows(a);
                View focus = views.get(views.size() - 1).findFocus();
                List<String> focusTexts = new ArrayList<>();
                if (focus != null) {
                    collect(focus, focusTexts, false);
                }
                System.out.println("start: " + k + " -> focus " + (focus == null ? "none" : focus.getClass().getSimpleName() + " " + focusTexts));
            }
            System.out.println("start: screen " + a.getClass().getName());
            for (String text : texts(a)) {
                System.out.println("  " + text);
            }
            write(a, out);
        } finally {
            server.stop(0);
            streams.stop(0);
            if (ftp != null) {
                ftp.stop();
            }
        }
    }

    /**
     * The setup wizard that the first start opened, done with its defaults and the stand-in as receiver:
     * the settings its steps (app/renvalia) write, then its last step, which saves the receiver's bouquets,
     * completes the setup and starts the main screen.
     */
    public static Activity completeSetup(Activity wizard, int port) throws Exception {
        setReceiver(wizard, port);
        System.out.println("start: setup wizard done: receiver 127.0.0.1:" + port);
        ((GuidedStepWizardActivity) wizard).startDataUpdate();
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            settle(100);
        }
        return follow(wizard);
    }

    /** The stand-in's streaming port (start sets it), written as the streaming port of services. */
    public static int streamPort = 8001;

    /** The settings the wizard's steps write: receiver, streaming, picons, data policy. */
    public static void setReceiver(Context context, int port) {
        ProfilePreferences prefs = ProfilePreferences.initInstance(context);
        prefs.putString("edittext_host_internal", "127.0.0.1");
        prefs.putString("edittext_port_internal", String.valueOf(port));
        prefs.putBoolean("check_useauthentication_internal", false);
        prefs.putBoolean("check_https_internal", false);
        prefs.putString("edittext_host_streaming", "127.0.0.1");
        prefs.putString("edittext_port_streaming_service", String.valueOf(streamPort));
        prefs.putString("edittext_port_streaming_movie", String.valueOf(port));
        prefs.putBoolean("check_useauthentication_stream", false);
        prefs.putBoolean("check_https_stream", false);
        prefs.putBoolean("transcoding_enabled", false);
        prefs.putBoolean("use_receiver", false);
        prefs.putBoolean("download_renvalia", false);
        prefs.putBoolean("data_policy_checked", true);
        prefs.putBoolean("data_policy_consent", true);
    }

    /** The activities shown, bottom to top, as the system's back stack holds them; the one resumed; the stopped ones. */
    public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public static Activity resumed;
    public static final Set<Activity> stopped = new HashSet<>();

    /**
     * Starts an activity over the shown one, as the system does: the covered one is paused, the new one
     * created, started and resumed, then the covered one stopped. One that finishes in onCreate is destroyed
     * without being started or resumed.
     */
    public static Activity launch(Class<? extends Activity> cls, Intent intent) throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the storage's blocks (StatFs) as the system counts them: this machine's disk
        File disk = RuntimeEnvironment.getApplication().getFilesDir();
        ShadowStatFs.registerStats("/", (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && below.get() == resumed) {
            below.pause();
            resumed = null;
        }
        ActivityController<? extends Activity> c = (intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent)).create();
        if (c.get().isFinishing()) {
            c.destroy();
        } else {
            c.start().postCreate(null).resume().visible().windowFocusChanged(true);
            resumed = c.get();
            stack.add(c);
            if (below != null && stopped.add(below.get())) {
                below.stop();
            }
        }
        settle(SETTLE);
        return c.get();
    }

    /**
     * Robolectric only records the activities the app starts: start them; destroy those that finished
     * (paused and stopped first) and restart and resume the one that comes to the top. Returns the top one.
     */
    public static Activity follow(Activity current) throws Exception {
        while (true) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    // the system's permission dialog, answered as a user who allows
                    String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                    System.out.println("start: permissions granted: " + String.join(", ", names));
                    Activity requester = resumed != null ? resumed : stack.get(stack.size() - 1).get();
                    shadowOf(requester).receiveResult(next, Activity.RESULT_OK, new Intent()
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
                    settle(SETTLE);
                    continue;
                }
                ComponentName component = next.getComponent();
                if (component == null) {
                    System.out.println("start: not followed (no component): " + next);
                    continue;
                }
                System.out.println("start: " + component.getShortClassName() + " started");
                current = launch(Class.forName(component.getClassName()).asSubclass(Activity.class), next);
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    if (c.get() == resumed) {
                        c.pause();
                        resumed = null;
                    }
                    if (!stopped.remove(c.get())) {
                        c.stop();
                    }
                    c.destroy();
                    stack.remove(i);
                    System.out.println("start: " + c.get().getClass().getSimpleName() + " finished");
                }
            }
            if (stack.isEmpty()) {
                if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                    continue;
                }
                return current;
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (resumed == top.get()) {
                return resumed;
            }
            if (stopped.remove(top.get())) {
                top.restart();
            }
            top.resume().windowFocusChanged(true);
            resumed = top.get();
            System.out.println("start: " + resumed.getClass().getSimpleName() + " resumed");
            settle(SETTLE);
        }
    }

    /** How long the app runs after an activity is started, resumed or answered (-Dstart.settle, ms). */
    public static final long SETTLE = Long.parseLong(System.getProperty("start.settle", "2000"));

    /** The services the app started that run, by class name, as the system keeps them. */
    public static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /**
     * Robolectric only records the services the app starts and stops: a stopService, or the service's own
     * stopSelf, ends the service with onDestroy; a started one is created once and given onStartCommand with
     * each intent, in the order the system keeps.
     */
    public static void runServices() throws ClassNotFoundException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent stop; (stop = app.getNextStoppedService()) != null; ) {
            end(services.remove(stop.getComponent().getClassName()));
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                end(services.remove(name));
            }
        }
        for (Intent start; (start = app.getNextStartedService()) != null; ) {
            String name = start.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), start).create());
                System.out.println("start: service " + start.getComponent().getShortClassName() + " started");
            }
            services.get(name).withIntent(start).startCommand(0, ++startId);
        }
    }

    private static void end(ServiceController<? extends Service> service) {
        if (service != null) {
            service.destroy();
            System.out.println("start: service " + service.get().getClass().getSimpleName() + " stopped");
        }
    }

    /** Runs what background work posts to the main looper (network results, AsyncTask) and the started services, with the wall clock's time. */
    public static void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            // the host's clock (System.currentTimeMillis in android.* classes, SystemClock) keeps the wall clock's time
            SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            ShadowLooper.idleMainLooper();
            runServices();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The activity's windows: its own first, then its dialogs in the window manager's order. */
    public static List<View> windows(Activity a) {
        List<View> views = new ArrayList<>();
        for (ViewRootImpl root : WindowManagerGlobal.getInstance().getRootViews(a.getActivityToken())) {
            if (root.getView() == a.getWindow().getDecorView()) {
                views.add(0, root.getView());
            } else if (root.getView() != null) {
                views.add(root.getView());
            }
        }
        if (views.isEmpty()) {
            views.add(a.getWindow().getDecorView());
        }
        return views;
    }

    /** Through the top window's ViewRootImpl input stages, as on a device: unhandled D-pad keys move focus. */
    public static void press(Activity a, int code) throws Exception {
        List<View> views = windows(a);
        ViewRootImpl root = views.get(views.size() - 1).getViewRootImpl();
        if (root != a.getWindow().getDecorView().getViewRootImpl() && focused.add(root)) {
            root.windowFocusChanged(true);
            ShadowLooper.idleMainLooper();
        }
        long t = SystemClock.uptimeMillis();
        root.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        root.dispatchInputEvent(new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0));
        settle(200);
    }

    /** The texts of the shown TextViews of the activity's windows; those in the focused view marked with >. */
    public static List<String> texts(Activity a) {
        List<String> texts = new ArrayList<>();
        for (View root : windows(a)) {
            collect(root, texts, true);
        }
        return texts;
    }

    public static void collect(View view, List<String> texts, boolean mark) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((mark && view.isFocused() ? "> " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                List<String> own = new ArrayList<>();
                collect(child, own, mark && !child.isFocused());
                for (String text : own) {
                    texts.add(mark && child.isFocused() ? "> " + text : text);
                }
            }
        }
    }

    /** The activity's windows drawn into one picture, dialogs centred over the screen. */
    public static void write(Activity a, String path) throws Exception {
        View screen = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (View root : windows(a)) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                canvas.save();
                canvas.translate(root == screen ? 0 : (screen.getWidth() - root.getWidth()) / 2f, root == screen ? 0 : (screen.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
        }
        File f = new File(path).getAbsoluteFile();
        f.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("start: wrote " + f + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }
}
