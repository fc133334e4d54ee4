package app.renvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;

import app.dialog.callbacks.MessageDialogFragment;
import app.epg.AppHelper;
import app.epg.Enigma2Connection;
import app.ui.ProfilePreferences;
import com.sun.net.httpserver.HttpServer;
import de.zenrotec.dreamepg.GuidedStepWizardActivity;
import de.zenrotec.dreamepg.tv.player.R;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import receiver.ReceiverStandIn;

/** The setup wizard: its steps, the receiver connection check and the streaming port probe. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SetupWizardTest {
    HttpServer server;
    int port;
    GuidedStepWizardActivity activity;

    @Before
    public void freshSingletons() {
        AppHelper.instance = null;
        ProfilePreferences.instance = null;
        Enigma2Connection.instance = null;
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    void startReceiver(File data) throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.load(data);
        server = receiver.start(0);
        port = server.getAddress().getPort();
    }

    GuidedStepSupportFragment open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), GuidedStepWizardActivity.class);
        activity = Robolectric.buildActivity(GuidedStepWizardActivity.class, intent).setup().get();
        return current();
    }

    GuidedStepSupportFragment current() {
        shadowOf(Looper.getMainLooper()).idle();
        return GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(activity.getSupportFragmentManager());
    }

    /** Idles the main looper until the step shown is of the given type or a message dialog opens. */
    GuidedStepSupportFragment await(Class<?> type) throws Exception {
        for (int i = 0; i < 400 && !type.isInstance(current()) && dialog() == null; i++) Thread.sleep(50);
        return current();
    }

    MessageDialogFragment dialog() {
        return (MessageDialogFragment) activity.getFragmentManager().findFragmentByTag("fragment_dialog");
    }

    static void edit(GuidedStepSupportFragment step, long id, String text) {
        GuidedAction action = step.findActionById(id);
        action.setEditTitle(text);
        step.onGuidedActionEditedAndProceed(action);
    }

    static String loaded(GuidedStepSupportFragment step) {
        return shadowOf((WebView) step.getView().findViewById(R.id.webviewpolicy)).getLastLoadDataWithBaseURL().data;
    }

    /** The connection form filled in with host and port, then Next. */
    ServerSetupStep serverStep(String host, String port) {
        GuidedStepSupportFragment step = connectionForm();
        edit(step, 3, host);
        edit(step, 4, port);
        step.onGuidedActionClicked(step.findButtonActionById(-7));
        return (ServerSetupStep) step;
    }

    /** Welcome and the data policy (its raw text shown, accepted): the connection form, not yet filled in. */
    GuidedStepSupportFragment connectionForm() {
        GuidedStepSupportFragment step = open(new Intent());
        assertTrue(step instanceof WelcomeStep);
        step.onGuidedActionClicked(step.findActionById(-7));
        step = current();
        assertTrue(step instanceof DataPolicyStepFragment);
        assertTrue(loaded(step).contains("Data policy"));
        step.onGuidedActionClicked(step.findActionById(-7));
        assertTrue(ProfilePreferences.initInstance(activity).getBoolean2(AppHelper.isLegacyPlayer ? "data_policy_consent" : "data_policy_checked", false));
        return current();
    }

    @Test
    public void connectionCheckSavesReceiverAndBouquetsThenAsksForStreaming() throws Exception {
        startReceiver(new File("stubs/receiver/sample-data.xml"));
        serverStep("http://127.0.0.1", String.valueOf(port));
        assertTrue(await(StreamingWizardFragment.class) instanceof StreamingWizardFragment);
        ProfilePreferences prefs = ProfilePreferences.initInstance(activity);
        assertEquals("127.0.0.1", prefs.getString3("edittext_host_internal", ""));
        assertEquals(String.valueOf(port), prefs.getString3("edittext_port_internal", ""));
        assertEquals(2, AppHelper.getInstanceFor(activity).getBouquets().size());
    }

    @Test
    public void clearingAHostDisablesNextInTheReceiverAndTranscodingSteps() throws Exception {
        startReceiver(new File("stubs/receiver/sample-data.xml"));
        ProfilePreferences.initInstance(RuntimeEnvironment.getApplication()).putBoolean("transcoding_enabled", true);
        GuidedStepSupportFragment step = connectionForm();
        edit(step, 3, "127.0.0.1");
        edit(step, 4, String.valueOf(port));
        edit(step, 3, "");
        assertFalse(step.findButtonActionById(-7).isEnabled());
        edit(step, 3, "127.0.0.1");
        step.onGuidedActionClicked(step.findButtonActionById(-7));
        step = await(TranscodingStepFragment.class);
        assertTrue(step instanceof TranscodingStepFragment);
        edit(step, 3, "127.0.0.1");
        edit(step, 3, "");
        assertFalse(step.findButtonActionById(-7).isEnabled());
    }

    static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void connectionCheckErrorsAreMappedFromTheLastResult() throws Exception {
        serverStep("127.0.0.1", String.valueOf(closedPort()));
        await(StreamingWizardFragment.class);
        assertTrue(current() instanceof ServerSetupStep);
        assertEquals(activity.getString(R.string.please_check_data) + " " + Enigma2Connection.getInstance().getLastResult(), dialog().message);
        dialog().dismissAllowingStateLoss();
        ServerSetupStep step = serverStep("my_box", "80");
        await(StreamingWizardFragment.class);
        assertEquals(activity.getString(R.string.underscore_not_allowed), dialog().message);
    }

    @Test
    public void receiverWithoutBouquetsIsRefused() throws Exception {
        File data = File.createTempFile("receiver", ".xml");
        try (FileWriter out = new FileWriter(data)) {
            out.write("<receiver><device name=\"Empty\"><interface name=\"eth0\" ip=\"127.0.0.1\" gateway=\"127.0.0.1\"/></device></receiver>");
        }
        startReceiver(data);
        serverStep("127.0.0.1", String.valueOf(port));
        await(StreamingWizardFragment.class);
        assertEquals(activity.getString(R.string.no_bqs_found), dialog().message);
    }

    @Test
    public void streamingStepProbesBothPortsBeforeThePiconStep() throws Exception {
        startReceiver(new File("stubs/receiver/sample-data.xml"));
        serverStep("127.0.0.1", String.valueOf(port));
        GuidedStepSupportFragment step = await(StreamingWizardFragment.class);
        edit(step, 4, String.valueOf(port));
        String closed = String.valueOf(closedPort());
        edit(step, 9, closed);
        step.onGuidedActionClicked(step.findButtonActionById(GuidedAction.ACTION_ID_CONTINUE));
        await(PiconSettingsStep.class);
        assertTrue(dialog().message.endsWith("http://127.0.0.1:" + closed));
        assertEquals(closed, ProfilePreferences.initInstance(activity).getString3("edittext_port_streaming_movie", ""));
        dialog().dismissAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        edit(step, 9, String.valueOf(port));
        step.onGuidedActionClicked(step.findButtonActionById(GuidedAction.ACTION_ID_CONTINUE));
        assertTrue(await(PiconSettingsStep.class) instanceof PiconSettingsStep);
    }

    @Test
    public void changelogAndLicenceStepsShowTheirText() {
        assertTrue(loaded(open(new Intent().putExtra("changelog", true))).contains("Changelog"));
        assertEquals("<p>licence text</p>", loaded(open(new Intent().putExtra("licenses", true).putExtra("licensetext", "<p>licence text</p>"))));
    }

    @Test
    public void newProfileKeepsItsOwnReceiverSettings() throws Exception {
        startReceiver(new File("stubs/receiver/sample-data.xml"));
        ProfilePreferences.initInstance(RuntimeEnvironment.getApplication()).putString("edittext_host_internal", "10.0.0.1");
        GuidedStepSupportFragment step = open(new Intent().putExtra("profilemode", true).putExtra("profileid", 2).putExtra("new", true));
        assertTrue(step instanceof ProfileWizardStepFragment);
        step.onSubGuidedActionClicked(step.findActionById(1000).getSubActions().get(1));
        step.onGuidedActionClicked(step.findButtonActionById(-7));
        ProfilePreferences prefs = ProfilePreferences.initInstance(activity);
        assertEquals("0,2", prefs.getPrefs().getString("profile_keys", ""));
        assertEquals(2, prefs.getProfileIdIfOther());
        step = current();
        assertTrue(step instanceof ServerSetupStep && ((ServerSetupStep) step).profileMode);
        edit(step, 3, "127.0.0.1");
        edit(step, 4, String.valueOf(port));
        step.onGuidedActionClicked(step.findButtonActionById(-7));
        assertTrue(await(StreamingWizardFragment.class) instanceof StreamingWizardFragment);
        assertEquals(2, AppHelper.getInstanceFor(activity).getBouquets().size());
        assertEquals("127.0.0.1", prefs.getString3("edittext_host_internal", ""));
        prefs.setActiveProfileId(0);
        assertEquals("10.0.0.1", prefs.getString3("edittext_host_internal", ""));
        assertEquals(0, prefs.getProfileIdIfOther());
    }

    @Test
    public void ftpStepChecksTheReceiverFoldersWithTheLoginGiven() throws Exception {
        ReceiverStandIn receiver = new ReceiverStandIn();
        receiver.load(new File("stubs/receiver/sample-data.xml"));
        String ftpPort = String.valueOf(closedPort());
        FtpServer ftp = receiver.startFtp(Integer.parseInt(ftpPort), Files.createTempDirectory("ftp").toFile());
        try {
            GuidedStepSupportFragment step = open(new Intent().putExtra("ftp", true));
            step.findActionById(1).setChecked(true);
            step.onGuidedActionClicked(step.findActionById(1));
            edit(step, 4, "127.0.0.1");
            edit(step, 7, ftpPort);
            edit(step, 5, "root");
            for (String password : new String[] {"wrong", "dreambox"}) {
                step.findActionById(6).setEditTitle(password);
                step.onGuidedActionClicked(step.findButtonActionById(-7));
                for (int i = 0; i < 200 && dialog() == null && !activity.isFinishing(); i++) Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                if (password.equals("wrong")) {
                    assertTrue(dialog().message.startsWith(activity.getString(R.string.check_error)));
                    dialog().dismissAllowingStateLoss();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            assertTrue(activity.isFinishing());
            assertEquals(ftpPort, ProfilePreferences.initInstance(activity).getString3("edittext_portftp", ""));
        } finally {
            ftp.stop();
        }
    }
}
