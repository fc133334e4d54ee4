package de.zenrotec.dreamepg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import app.ui.ProfilePreferences;
import com.sun.net.httpserver.HttpServer;
import receiver.ReceiverStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A setting changed by keys reaches the app: going back from the View settings rebuilds the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingsRestartTest {

    @Test
    public void leavingTheViewSettingsRebuildsTheMainScreen() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.load(new File("stubs/receiver/sample-data.xml"));
        // Port 0 lets the system pick a free port, which the setup step reads back from the
        // server.
        HttpServer server = receiver.start(0);
        try {
            Activity main = StartLauncher.completeSetup(StartLauncher.follow(StartLauncher.launch(MainActivityTV.class, null)), server.getAddress().getPort());
            // the Settings header, its View card, the Compact mode switch, back
            String keys = "DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_DOWN,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_RIGHT,DPAD_CENTER,DPAD_DOWN,DPAD_DOWN,DPAD_CENTER,BACK";
            for (String key : keys.split(",")) {
                // Each key goes to the activity currently on top, since an earlier key may have
                // replaced it.
                StartLauncher.press(StartLauncher.follow(main), KeyEvent.class.getField("KEYCODE_" + key).getInt(null));
            }
            Activity rebuilt = StartLauncher.follow(main);
            // The default is true, so this passes only if false was stored.
            assertFalse(ProfilePreferences.getInstance().getBoolean2("compact_mode", true));
            assertTrue(rebuilt instanceof MainActivityTV);
            assertNotSame(main, rebuilt);
            assertTrue(main.isDestroyed());
        } finally {
            server.stop(0);
        }
    }
}
