/*
 * Runs sending to a PC from start to end against a companion server started on this machine before
 * each test and stopped after it. Two selected images with XMP sidecars open the send screen. A PC
 * is added there by a typed host and port or by an NSD resolve callback, then paired with a code.
 * Pairing shows up only as a started service, which the tests then run themselves. The licence
 * flag and the service's progress fields are static, so they are shared between tests.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.widget.EditText;

import com.elrelia.component.transfer.device.SendToPcService;
import com.tssystems.photomate3.R;

import app.discovery.DiscoveryListener;
import app.discovery.ResolveListener;
import companion.PcCompanionServer;
import pairing.PairingStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Send to PC from the gallery to the stand-in PC companion on this machine (typed host). */
@RunWith(RobolectricTestRunner.class)
public class SendToPcTest {
    /**
     * The code the server is started with. The pairing tests enter it, and the wrong-code test
     * enters something else.
     */
    static final String CODE = "482913";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    PcCompanionServer pc;

    @Before
    public void startPc() throws Exception {
        // A static flag seen by every test, set before each one so the licence path taken when
        // pairing and sending is the same for all of them.
        Gallery2.licensed = false; // the free tier
        // Each test gets its own folder for what the server receives. Its port is read later
        // through pc.port().
        pc = new PcCompanionServer(temp.newFolder("pc"), CODE);
        pc.start();
    }

    @After
    public void stopPc() {
        pc.stop();
    }

    /** Two images with XMP sidecars, selected in the gallery; Send to PC chosen for them. */
    static SendToPcActivity openSendToPc(String name) throws Exception {
        // The images are named img0.png and img1.png, as the later byte checks show.
        File dir = StackingTest.writeImages(name, new int[]{10, 90});
        for (int i = 0; i < 2; i++) {
            // Each sidecar takes its image's base name. The exposure is +0.0 for i = 0 and +0.1
            // for i = 1, so the two sidecars differ in their bytes.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "img" + i + ".xmp"))) {
                out.write(("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                        + "<rdf:Description crs:Exposure2012=\"+0." + i + "\" xmlns:crs=\"http://ns.adobe.com/camera-raw-settings/1.0/\"/>"
                        + "</rdf:RDF></x:xmpmeta>").getBytes(StandardCharsets.UTF_8));
            }
        }
        // Both images are selected, then the send action is called as the action mode would call
        // it, and the intent it starts is caught.
        GalleryFragment fragment = StackingTest.openAndSelect(dir, 2);
        fragment.onActionItemClicked(new RoboMenuItem(R.id.menuSendToPc));
        Intent intent = StackingTest.nextScreen(fragment.getActivity());
        return Robolectric.buildActivity(SendToPcActivity.class, intent).setup().get();
    }

    /** Adds the PC by its typed host and port and waits for the pairing code prompt. */
    AlertDialog typeHost(SendToPcActivity activity) throws Exception {
        // Opens the manual entry dialog. The port is the running server's, so the connection
        // reaches that server.
        activity.findViewById(R.id.sendToPcAddManually).performClick();
        AlertDialog manual = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.sendToPcHost)).setText("127.0.0.1");
        ((EditText) manual.findViewById(R.id.sendToPcPort)).setText(String.valueOf(pc.port()));
        manual.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The pairing prompt replaces the manual dialog as the latest one. Waiting for the change
        // returns that prompt and not the dialog just confirmed.
        ViewerTests.waitFor(() -> ShadowAlertDialog.getLatestDialog() != manual);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Types the code into the prompt's only view and confirms it.
     */
    static void enterCode(AlertDialog prompt, String code) {
        ((EditText) shadowOf(prompt).getView()).setText(code);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Pairs with the right code and waits for the send the pairing starts. */
    Intent pair(SendToPcActivity activity) throws Exception {
        enterCode(typeHost(activity), CODE);
        // Robolectric only records the started service, so the caller has to run it.
        ViewerTests.waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        return shadowOf(activity).getNextStartedService();
    }

    @Test
    public void sendsBothFilesAndSidecarsAfterPairing() throws Exception {
        SendToPcActivity activity = openSendToPc("send");
        Intent send = pair(activity);
        // Free tier: the pairing stops at SendToPcTask's licence check, so no unlock message follows
        // the code prompt.
        assertEquals(activity.getString(R.string.sendToPcPairMessage),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // Creates the service from the recorded intent and runs one start command with start id 1.
        Robolectric.buildService(SendToPcService.class, send).create().startCommand(0, 1);
        // Waits for a result tied to the screen's latest revision with no transfer left, so the
        // checks below see the final state.
        ViewerTests.waitFor(() -> SendToPcService.progress.result != null
                && SendToPcService.progress.revision == activity.lastRevision
                && SendToPcService.currentTransfer == null);

        // The source folder is the first selected file's parent.
        File dir = new File(activity.selectedFiles.get(0).toString()).getParentFile();
        for (String name : new String[]{"img0.png", "img0.xmp", "img1.png", "img1.xmp"}) {
            // Every image and sidecar must reach the server byte for byte.
            assertArrayEquals(name, Files.readAllBytes(new File(dir, name).toPath()), pc.received(name));
        }
        // The progress the screen showed last: file 2 of 2, all bytes.
        assertEquals("Sending file 2 of 2 · img1.png", activity.progressText.getText().toString());
        assertEquals(100, activity.progressBar.getProgress());
        // Line up the status with the two images sent.
        assertEquals("2 files sent to Stand-in PC.", activity.statusText.getText().toString());
        // Free tier: the PC is told there is no licence, and no PC is unlocked.
        assertEquals(Boolean.FALSE, pc.lastLicenseFull);
        // Neither the server nor the app's pairing store records an unlocked PC.
        assertTrue(pc.unlockedDevices.isEmpty());
        assertTrue(new PairingStore(activity).getUnlockedPcs().isEmpty());
    }

    @Test
    public void findsPcByNsdAndPairsFromTheList() throws Exception {
        SendToPcActivity activity = openSendToPc("nsd");
        // The system resolves a _photomate._tcp service the PC announces, with its TXT record.
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("photomate-pc");
        service.setServiceType("_photomate._tcp");
        service.setHost(InetAddress.getLoopbackAddress());
        service.setPort(pc.port());
        service.setAttribute("pv", "1");
        service.setAttribute("name", "Desk PC");
        service.setAttribute("pair", "1");
        // Calls the resolve callback directly, in place of the system, with the service and its
        // TXT attributes.
        new ResolveListener(activity.nsdHelper, 1).onServiceResolved(service);
        ViewerTests.waitFor(() -> activity.adapter.getCount() == 1);
        // The TXT name is what the list shows.
        assertTrue(activity.adapter.getItem(0).startsWith("Desk PC\nReady to pair"));

        activity.listView.performItemClick(null, 0, 0);
        enterCode((AlertDialog) ShadowAlertDialog.getLatestDialog(), CODE);
        ViewerTests.waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        Intent send = shadowOf(activity).getNextStartedService();
        // The send intent carries the resolved service's port.
        assertEquals(pc.port(), send.getIntExtra("port", 0));
        // The name in the send intent is not the TXT name the list showed.
        assertEquals("Stand-in PC", send.getStringExtra("name"));

        // The service leaves the network: the PC found under it is dropped.
        NsdServiceInfo lost = new NsdServiceInfo();
        lost.setServiceName("photomate-pc");
        // The lost service carries only its name, so peers are matched by service name alone.
        new DiscoveryListener(activity.nsdHelper, 1).onServiceLost(lost);
        assertTrue(((java.util.Map<?, ?>) activity.nsdHelper.peers).isEmpty());
    }

    @Test
    public void wrongCodeIsReportedAndNothingPaired() throws Exception {
        SendToPcActivity activity = openSendToPc("wrong");
        enterCode(typeHost(activity), "111111");
        // A wrong code gives a toast with the attempts left.
        ViewerTests.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Wrong code"));
        assertEquals("Wrong code. 4 attempts left.", ShadowToast.getTextOfLatestToast());
        // No service is started and nothing is stored as paired.
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(new PairingStore(activity).getPairedPcs().isEmpty());
    }

    @Test
    public void forgetsPairedPc() throws Exception {
        SendToPcActivity activity = openSendToPc("forget");
        pair(activity);
        assertEquals(1, new PairingStore(activity).getPairedPcs().size());
        // A long press on the paired row asks for confirmation. Its positive button forgets the
        // PC, and idling the main looper runs any work that click posted.
        activity.listView.getOnItemLongClickListener().onItemLongClick(activity.listView, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new PairingStore(activity).getPairedPcs().isEmpty());
        // The PC stays in the list as found, to be paired again.
        assertEquals(1, activity.adapter.getCount());
        assertTrue(activity.adapter.getItem(0).startsWith("Stand-in PC\nReady to pair"));
    }
}
