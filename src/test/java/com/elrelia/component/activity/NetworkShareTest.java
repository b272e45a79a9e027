/*
 * Runs the gallery's SMB features against a real smbd, started once for the class on a free
 * loopback port, with its own config, password database and share folder under a temp dir. Before
 * each test, freshShare refills the share with a red a.jpg and a blue b.jpg, clears the app's SMB
 * session and installs the keystore that the password encryption needs; removeKeyStore takes it
 * away afterwards. The static helpers openNetwork and openShare drive the sidebar and the
 * add-network dialog and return the grid the tests check. stopServer ends smbd and its children
 * before deleting the temp dir.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrelia.component.persistence.PhotoDatabase;
import com.elrelia.component.view.ExtendedImageView;
import com.tssystems.photomate3.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.discovery.SmbDiscovery;
import app.filebrowser.StorageUtils;

/**
 * SMB shares from the gallery's sidebar against a private Debian samba (smbd) on 127.0.0.1: add a
 * share with its user and password, browse its images, open one through the net cache, a wrong
 * password, an upload, and a host that discovery finds. Needs Debian's samba (smbd, pdbedit).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkShareTest {
    /**
     * The password pdbedit sets for USER; openShare types either it or a wrong one.
     */
    private static final String PASSWORD = "pm-share-1";
    /** smbd maps SMB users to system users: the one running the tests (root on CI). */
    private static final String USER = System.getProperty("user.name");
    private static File root;
    private static File share;
    private static int port;
    private static Process smbd;

    /** Starts smbd with its own smb.conf, tdbsam and share folder in a temp dir, on a free port. */
    @BeforeClass
    public static void startServer() throws Exception {
        root = Files.createTempDirectory("smbtest").toFile();
        share = new File(root, "photos");
        // The config points smbd at each of these folders, so none of its state goes to system
        // paths; photos is the share itself.
        for (String dir : new String[]{"photos", "private", "lock", "state", "cache", "pid", "ncalrpc"}) {
            new File(root, dir).mkdirs();
        }
        // Binding port 0 makes the system pick a free port; the socket is closed again so smbd can
        // bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String r = root.getAbsolutePath();
        String conf = "[global]\n smb ports = " + port + "\n interfaces = 127.0.0.1\n bind interfaces only = yes\n"
                + " disable netbios = yes\n server role = standalone server\n map to guest = never\n"
                + " private dir = " + r + "/private\n lock directory = " + r + "/lock\n"
                + " state directory = " + r + "/state\n cache directory = " + r + "/cache\n"
                + " pid directory = " + r + "/pid\n ncalrpc dir = " + r + "/ncalrpc\n"
                + " log file = " + r + "/log.%m\n passdb backend = tdbsam:" + r + "/private/passdb.tdb\n"
                + " load printers = no\n printing = bsd\n printcap name = /dev/null\n"
                + "[photos]\n path = " + share.getAbsolutePath() + "\n read only = no\n";
        File confFile = new File(root, "smb.conf");
        Files.write(confFile.toPath(), conf.getBytes(StandardCharsets.UTF_8));
        // -a adds USER to the tdbsam database and -t reads the new password from standard input,
        // typed twice as confirmation.
        Process pdbedit = new ProcessBuilder("pdbedit", "-s", confFile.getPath(), "-a", "-u", USER, "-t")
                .redirectErrorStream(true).redirectOutput(new File(root, "pdbedit.log")).start();
        pdbedit.getOutputStream().write((PASSWORD + "\n" + PASSWORD + "\n").getBytes(StandardCharsets.UTF_8));
        pdbedit.getOutputStream().close();
        // A nonzero exit fails the whole class at once; pdbedit.log holds its output.
        assertEquals("pdbedit", 0, pdbedit.waitFor());
        // -F keeps smbd in the foreground, so this Process stays its parent and can be stopped.
        smbd = new ProcessBuilder("/usr/sbin/smbd", "-F", "-s", confFile.getPath())
                .redirectErrorStream(true).redirectOutput(new File(root, "smbd.log")).start();
        // Probes every 100 ms, for up to 20 seconds, until a TCP connect to the port succeeds; the
        // assert fails early if smbd has exited.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                assertTrue("smbd did not start", smbd.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (smbd != null) {
            // The children are listed before the parent is destroyed, since once it is gone they
            // can no longer be reached as its descendants.
            java.util.List<ProcessHandle> children = smbd.descendants().collect(java.util.stream.Collectors.toList());
            children.forEach(ProcessHandle::destroy);
            smbd.destroy();
            smbd.waitFor();
            for (ProcessHandle child : children) {
                child.onExit().get(10, java.util.concurrent.TimeUnit.SECONDS); // none still writes its lock files
            }
        }
        try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(root.toPath())) {
            // Reverse order visits a folder's contents before the folder, so each directory is
            // empty when it is deleted.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    @Before
    public void freshShare() throws Exception {
        app.discovery.WsDiscovery.address = "127.0.0.1"; // the discovery probe stays on this machine
        // Files added by a test, such as an upload, are removed so every test starts with exactly
        // a.jpg and b.jpg.
        for (File f : share.listFiles()) {
            f.delete();
        }
        int[] colours = {Color.RED, Color.BLUE};
        for (int i = 0; i < colours.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colours[i]);
            // i = 0 writes a.jpg in red and i = 1 writes b.jpg in blue, both 64 by 48 at JPEG
            // quality 90.
            try (FileOutputStream out = new FileOutputStream(new File(share, (char) ('a' + i) + ".jpg"))) {
                assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
            }
        }
        // one SMB session per test, as after a new start of the app
        StorageUtils.smbContext = null;
        // the share's password is kept encrypted with a key of the Android Keystore
        AndroidKeyStoreStandIn.install();
    }

    @After
    public void removeKeyStore() {
        // Undoes the install in freshShare so no keystore carries into the next test.
        AndroidKeyStoreStandIn.remove();
    }

    /**
     * From the sidebar's network entry, the menu's "add network" dialog saves the share typed as
     * host:port/share with user and password; tapping it lists the share's folder in the grid.
     */
    static GalleryFragment openShare(Gallery gallery, String password) throws Exception {
        // The network list is opened first because the add-network menu item acts on it.
        GalleryFragment network = openNetwork(gallery);
        shadowOf(gallery).clickMenuItem(R.id.menu_addnetwork);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.networkPath)).setText("127.0.0.1:" + port + "/photos");
        ((EditText) dialog.findViewById(R.id.networkUser)).setText(USER);
        ((EditText) dialog.findViewById(R.id.networkPass)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The new share shows asynchronously and discovery may add hosts, so the wait also needs
        // every adapter item laid out as a child, or getChildAt would not return the cell to
        // click.
        ViewerTests.waitFor(() -> network.adapter != null && network.gridView.getChildCount() == network.adapter.getCount()
                && cellOf(network, "127.0.0.1:" + port + "/photos") >= 0);
        int cell = cellOf(network, "127.0.0.1:" + port + "/photos");
        network.gridView.performItemClick(network.gridView.getChildAt(cell), cell, cell);
        // Returns once a different fragment has an adapter; a refused login also gets this far.
        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != network && gallery.getGalleryFragment() != null
                && gallery.getGalleryFragment().adapter != null);
        return gallery.getGalleryFragment();
    }

    /** Opens the sidebar's network entry: the list of shares, while discovery starts. */
    static GalleryFragment openNetwork(Gallery gallery) throws Exception {
        // the database outlives a test: no shares saved yet
        PhotoDatabase.database.delete("network", null, null);
        // Scans sidebar positions from 0 until the adapter reports the network entry, then clicks
        // that one.
        for (int i = 0; ; i++) {
            if (gallery.placesAdapter.isNetworkPosition(i)) {
                gallery.scrollView.performItemClick(null, i, i);
                break;
            }
        }
        ViewerTests.waitFor(() -> gallery.getGalleryFragment() != null && gallery.getGalleryFragment().isNetwork());
        return gallery.getGalleryFragment();
    }

    /**
     * A host that a scan finds (here handed on as the subnet scan does for a host answering on the
     * SMB port) is saved as a discovered share and listed; the end of discovery is reported.
     */
    @Test
    public void discoveredHostIsListed() throws Exception {
        GalleryFragment network = openNetwork(GalleryMenu.start());
        // a documentation address (TEST-NET-1): discovery keeps no loopback or link-local hosts,
        // and listing a found host contacts nothing
        SmbDiscovery.addPeer(network.networkDiscovery, "192.0.2.10", "NAS", 1);
        // The same wait as in openShare: the host is listed and every cell is laid out before
        // getChildAt.
        ViewerTests.waitFor(() -> network.adapter != null && network.gridView.getChildCount() == network.adapter.getCount()
                && cellOf(network, "192.0.2.10") >= 0);
        View cell = network.gridView.getChildAt(cellOf(network, "192.0.2.10"));
        assertEquals("NAS", ((TextView) cell.findViewById(R.id.text)).getText().toString());
        // Discovery reports its end with the networkRefreshed toast; the wait passes once that is
        // the latest toast.
        ViewerTests.waitFor(() -> network.getString(R.string.networkRefreshed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The position of the share in the network list (discovery may add hosts it finds). */
    private static int cellOf(GalleryFragment network, String path) {
        // Returns -1 while the path is not listed, which the waits treat as not ready.
        for (int i = 0; i < network.adapter.getCount(); i++) {
            if (network.adapter.items[i].path.equals(path)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addedShareShowsItsImagesAsThumbnails() throws Exception {
        GalleryFragment grid = openShare(GalleryMenu.start(), PASSWORD);
        // Both counts are needed, since getChildAt is used on cells next.
        ViewerTests.waitFor(() -> grid.adapter.getCount() == 2 && grid.gridView.getChildCount() == 2);
        assertEquals("a.jpg", grid.adapter.toEntryArray()[0].file.getName());
        assertTrue(grid.adapter.toEntryArray()[0].file.isSmb());
        // the cells show the decoded images: red first, blue second
        ViewerTests.waitFor(() -> centre(grid, 0) != 0 && centre(grid, 1) != 0);
        // The thresholds leave room for JPEG loss: a red centre needs red above 200 and blue below
        // 50, and the reverse for blue.
        assertTrue(Color.red(centre(grid, 0)) > 200 && Color.blue(centre(grid, 0)) < 50);
        assertTrue(Color.blue(centre(grid, 1)) > 200 && Color.red(centre(grid, 1)) < 50);
    }

    @Test
    public void openedImageIsReadThroughTheNetCache() throws Exception {
        Gallery gallery = GalleryMenu.start();
        GalleryFragment grid = openShare(gallery, PASSWORD);
        ViewerTests.waitFor(() -> grid.gridView.getChildCount() == 2);
        // Cell 0 is a.jpg; clicking it starts the viewer.
        grid.gridView.performItemClick(grid.gridView.getChildAt(0), 0, 0);
        QuickView view = (QuickView) ViewerTests.startNext(gallery);
        // The folder under the app's cache dir where downloaded copies of share files are kept.
        File netcache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "netcache");
        byte[] remote = Files.readAllBytes(new File(share, "a.jpg").toPath());
        // The cached copy must match the remote bytes in full, so a partly written file keeps the
        // wait going.
        ViewerTests.waitFor(() -> cached(netcache, remote));
        ViewerTests.waitFor(() -> view.mainAdapter != null);
        assertEquals("a.jpg", view.getBrowseFilters().getName());
        assertTrue(view.getBrowseFilters().isSmb());
    }

    private static boolean cached(File netcache, byte[] content) {
        File[] files = netcache.listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    // Only names ending in .jpg are compared; other files in the cache are passed
                    // over.
                    if (f.getName().endsWith(".jpg") && Arrays.equals(content, Files.readAllBytes(f.toPath()))) {
                        return true;
                    }
                } catch (java.io.IOException e) {
                    // A read error fails the test at once instead of counting as not yet cached.
                    throw new AssertionError(e);
                }
            }
        }
        return false;
    }

    /** The refused login leaves the share's folder marked access denied and its grid empty. */
    @Test
    public void wrongPasswordListsNothing() throws Exception {
        GalleryFragment grid = openShare(GalleryMenu.start(), "wrong");
        // The refused login marks the folder and leaves it with no entries.
        assertTrue(grid.currentFolder.accessDenied);
        assertEquals(0, grid.adapter.getCount());
        TextView noContent = (TextView) grid.findGlobalView(R.id.noContent);
        assertTrue(noContent.isShown());
        assertEquals(grid.getString(R.string.noFiles), noContent.getText().toString());
    }

    @Test
    public void pastedFileLandsOnTheShare() throws Exception {
        File local = ViewerTests.makeFolder("Upload", 3);
        Gallery gallery = ViewerTests.startGallery(local);
        // All three names must be listed before c.jpg is selected in the local grid.
        GalleryFragment grid = FileOperationsTest.waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg");
        FileOperationsTest.select(grid, "c.jpg");
        FileOperationsTest.act(grid, R.id.multiSelectCopy);
        openShare(gallery, PASSWORD);
        // The share's two files must be listed before paste, so the paste goes into the share's
        // folder.
        FileOperationsTest.waitForNames(gallery, "a.jpg", "b.jpg");
        shadowOf(gallery).clickMenuItem(R.id.multiSelectPaste);
        // c.jpg showing in the share's grid marks the end of the upload.
        FileOperationsTest.waitForNames(gallery, "a.jpg", "b.jpg", "c.jpg");
        // no temporary upload file is left beside it
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), Arrays.asList(share.list()).stream().sorted().collect(java.util.stream.Collectors.toList()));
        // Byte equality shows the upload copied the whole file.
        assertArrayEquals(Files.readAllBytes(new File(local, "c.jpg").toPath()),
                Files.readAllBytes(new File(share, "c.jpg").toPath()));
    }

    private static int centre(GalleryFragment grid, int cell) {
        ExtendedImageView image = grid.gridView.getChildAt(cell).findViewById(R.id.image);
        // Returns 0 while the cell has no bitmap yet, which the thumbnail test's wait treats as
        // not ready; a decoded JPEG pixel is opaque, so its colour int is never 0.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
