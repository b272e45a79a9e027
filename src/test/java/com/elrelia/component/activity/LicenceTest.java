/*
 * Tests the free tier and licence handling by running Gallery2 and the gallery against a
 * StoreClient whose purchases and query response each test sets through static hooks. Gallery2
 * asks the store for owned purchases at each start and shows the purchase options when forced from
 * the gallery menu. It also settles whether the gallery, QuickView and Develop run licensed.
 * Purchases, the store's response and Gallery2.licensed are static, so the @After method resets
 * all three to keep one test's outcome out of the next. Ad requests and billing connections are
 * read back from ShadowLog tags.
 */
package com.elrelia.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.android.billingclient.api.Purchase;
import com.tssystems.photomate3.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import billing.BillingKey;
import com.google.android.gms.internal.consent_sdk.b_2;
import store.StoreClient;

/** The free tier: buying a licence, restoring purchases and the gallery's banner. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    @After
    public void noPurchases() {
        // No purchases, an OK store answer and licensed false are the free-tier defaults every
        // other test starts from.
        StoreClient.setTestPurchases(null);
        StoreClient.setTestQueryResponse(BillingKey.OK);
        Gallery2.licensed = false;
    }

    /** The gallery's menu item "purchase" opens Gallery2 with force: billing connects, the options show. */
    static Gallery2 openPurchaseOptions() {
        // GalleryMenu.choose clicks the menu's purchase item and returns the intent it started.
        // The force extra makes Gallery2 show the options instead of going straight on.
        Intent intent = GalleryMenu.choose(GalleryMenu.start(), R.id.purchase);
        assertEquals(Gallery2.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("force", false));
        Gallery2 launcher = Robolectric.buildActivity(Gallery2.class, intent).setup().get();
        // idle lets billing connect and the options dialog appear before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** Picks an entry of the purchase options (0 buy, 1 retry, 2 restore) and confirms it. */
    static void choose(int option) {
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // The options always number three, so a wrong dialog fails here instead of having the
        // wrong item clicked.
        assertEquals(3, options.getListView().getCount());
        shadowOf(options).clickOnItem(option);
        // clickOnItem only selects an entry; the positive button acts on the selection.
        options.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingShowsThePricesAndEndsUnpaidInTheFreeTier() {
        Gallery2 launcher = openPurchaseOptions();
        choose(0);
        AlertDialog prices = ShadowAlertDialog.getLatestAlertDialog();
        RadioButton lifetime = prices.findViewById(R.id.rbLicensePermanent);
        // The price text doubles as the failure message, so a mismatch shows what was actually
        // found.
        assertTrue(lifetime.getText().toString(), lifetime.getText().toString().contains("$9.99"));
        assertTrue(((RadioButton) prices.findViewById(R.id.rbLicenseYearly)).getText().toString().contains("$7.99"));
        assertTrue(((RadioButton) prices.findViewById(R.id.rbLicenseQuarterly)).getText().toString().contains("$2.99"));

        lifetime.setChecked(true);
        // Confirming with the lifetime option starts the store's flow, which here ends without a
        // payment.
        prices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store flow ends without payment: the start goes on to the gallery, still the free tier.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // None of the three licence checks may be true after an unpaid flow.
        assertFalse(Gallery2.isPurchased(launcher) || Gallery2.hasValidLicense(launcher) || Gallery2.isFullVersion(launcher));
    }

    @Test
    public void restoreWithNothingOwnedSaysSoAndATestPurchaseIsNotActivated() {
        Gallery2 launcher = openPurchaseOptions();
        choose(2);
        // With no purchases set, restore shows the nothing-owned toast and leaves the options
        // dialog open.
        assertEquals(launcher.getString(R.string.restoreNothingOwned), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A purchase of android.test.purchased must be recognised on restore and must not activate
        // a licence.
        StoreClient.setTestPurchases(Collections.singletonList(
                new Purchase(Arrays.asList("android.test.purchased"), "GPA.test", "token")));
        choose(2);
        // That purchase finishes the launcher without starting the gallery, unlike a real restore.
        assertEquals("Test purchase succeeded, skipping activation", ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertFalse(Gallery2.isPurchased(launcher) || Gallery2.hasValidLicense(launcher));
    }

    @Test
    public void restoringAnOwnedFullVersionUnlocksTheLicence() {
        Gallery2 launcher = openPurchaseOptions();
        // The feature is locked before the restore and unlocked after it, because the full-version
        // product is owned.
        assertTrue(Gallery2.isFeatureLocked(launcher));
        StoreClient.setTestPurchases(Collections.singletonList(
                new Purchase(Arrays.asList("full_version"), "GPA.1234", "token")));
        choose(2);
        assertTrue(launcher.isFinishing());
        // A single owned full_version purchase turns on all four checks at once.
        assertTrue(Gallery2.isPurchased(launcher) && Gallery2.isFullVersion(launcher)
                && Gallery2.isPro(launcher) && Gallery2.hasValidLicense(launcher));
        assertFalse(Gallery2.isFeatureLocked(launcher));
        // The gallery opens again, without the purchase entry.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), next.getComponent().getClassName());
        Gallery gallery = Robolectric.buildActivity(Gallery.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt gallery reads the licence at start and hides its purchase item.
        assertFalse(shadowOf(gallery).getOptionsMenu().findItem(R.id.purchase).isVisible());
    }

    @Test
    public void aStoreErrorOnRestoreIsNotTakenAsNothingOwnedAndOffersTheRetry() {
        StoreClient.setTestPurchases(Collections.singletonList(
                new Purchase(Arrays.asList("full_version"), "GPA.1234", "token")));
        // The query fails even though a purchase is set, and the test checks that the failure is
        // not read as owning nothing.
        StoreClient.setTestQueryResponse(BillingKey.BILLING_UNAVAILABLE);
        Gallery2 launcher = openPurchaseOptions();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        choose(2);
        // The toast is the billing error, not the nothing-owned message.
        assertEquals(launcher.getString(R.string.errorBilling), ShadowToast.getTextOfLatestToast());
        assertFalse(Gallery2.isPurchased(launcher));
        // The options show again; retry reconnects billing and offers them anew.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new options dialog replaces the first one instead of the old one staying up.
        assertTrue(again != first && again.isShowing());
        choose(1);
        // Retry shows yet another options dialog and keeps the launcher running.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != again);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(launcher.isFinishing());
    }

    // Job 2: every start asks the store for the owned purchases, without the purchase options; a
    // store error or a test purchase leaves the free tier, and the gallery opens.
    @Test
    public void eachStartAsksTheStoreForTheOwnedPurchases() {
        StoreClient.setTestPurchases(Collections.singletonList(
                new Purchase(Arrays.asList("android.test.purchased"), "GPA.test", "token")));
        // A test purchase found at start leaves isPurchased false.
        assertFalse(Gallery2.isPurchased(GalleryMenu.start()));
        StoreClient.setTestPurchases(Collections.singletonList(
                new Purchase(Arrays.asList("full_version"), "GPA.1234", "token")));
        StoreClient.setTestQueryResponse(BillingKey.BILLING_UNAVAILABLE);
        // With the store unavailable, the owned full version is not seen and the start stays in
        // the free tier.
        assertFalse(Gallery2.isPurchased(GalleryMenu.start()));

        StoreClient.setTestQueryResponse(BillingKey.OK);
        Gallery gallery = GalleryMenu.start();
        // Only a successful query that finds the full version licenses the start. The loop below
        // checks that no dialog titled with the purchase string appeared.
        assertTrue(Gallery2.isPurchased(gallery) && Gallery2.hasValidLicense(gallery));
        assertFalse(shadowOf(gallery).getOptionsMenu().findItem(R.id.purchase).isVisible());
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(gallery.getString(R.string.purchase).equals(String.valueOf(shadowOf(dialog).getTitle())));
        }
    }

    // Job 1 for a paying user without access: the start's query finds the licence, then the same
    // gate as for the free tier asks for access (the store is not asked again); refused, the
    // explanation shows; allowed, the licensed gallery shows the start folder's images.
    @Test
    public void aPayingUserWithoutAccessIsAskedForItByTheGate() throws Exception {
        File folder = ViewerTests.makeFolder("paid", 2);
        // The start folder decides what the licensed gallery shows, which is checked as 2 images
        // at the end.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("startFolder", folder.getAbsolutePath()).commit();
        StoreClient.setTestPurchases(Collections.singletonList(
                new Purchase(Arrays.asList("full_version"), "GPA.1234", "token")));
        // launcherIntent makes this run a normal launch, so the purchase options do not show.
        Gallery2 launcher = Robolectric.buildActivity(Gallery2.class, StartTest.launcherIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Gallery2.isPurchased(launcher) && launcher.isFinishing());
        // The launcher finishes and starts another Gallery2, the access gate, which startNext
        // builds.
        Gallery2 gate = (Gallery2) ViewerTests.startNext(launcher);
        shadowOf(Looper.getMainLooper()).idle();
        // The gate asks for permissions as soon as it starts, so a requested permission is
        // recorded.
        assertTrue(shadowOf(gate).getLastRequestedPermission() != null);
        // A single "connected" log under the billing tag shows the store was connected once, by
        // the launcher; the gate did not connect again.
        assertEquals(1, ShadowLog.getLogsForTag("billing").stream().filter(l -> l.msg.startsWith("connected")).count());

        // -1 is PackageManager.PERMISSION_DENIED for each of the two requested permissions, and
        // denial leads to the explanation dialog.
        gate.onRequestPermissionsResult(1, Gallery2.permissions, new int[] {-1, -1});
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gate.getString(R.string.accessNeeded), shadowOf(explanation).getMessage().toString());
        // Granting before pressing Yes means the gate's next check passes and it goes on to the
        // gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Gallery2.permissions);
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Gallery gallery = (Gallery) ViewerTests.startNext(gate);
        assertEquals(2, ViewerTests.waitForGrid(gallery).adapter.getCount());
        assertFalse(shadowOf(gallery).getOptionsMenu().findItem(R.id.purchase).isVisible());
    }

    // Job 1: a process that Android recreates on QuickView knows the access before any Gallery2
    // runs, so the consent check's result shows the image, not the purchase options.
    @Test
    public void aProcessRecreatedOnQuickViewKnowsTheAccess() throws Exception {
        File folder = ViewerTests.makeFolder("recreated", 1);
        Gallery gallery = ViewerTests.startGallery(folder);
        GalleryFragment grid = ViewerTests.waitForGrid(gallery);
        grid.gridView.performItemClick(grid.gridView.getChildAt(0), 0, 0);
        Intent quickView = shadowOf(gallery).getNextStartedActivity();
        // The new process: the statics start empty, then the app object is created.
        Gallery2.accessState.context = null;
        RuntimeEnvironment.getApplication().onCreate();
        QuickView view = Robolectric.buildActivity(QuickView.class, quickView).setup().get();
        ViewerTests.waitFor(() -> view.mainAdapter != null);
        // Nothing started from QuickView means it did not divert to the purchase options.
        assertNull(shadowOf(view).getNextStartedActivity());
        // The single ad request shows QuickView ran in the free tier once the consent result
        // arrived.
        assertEquals(1, adRequests().size());
    }

    /** The interstitial requests the ads stand-in answered (with no fill). */
    private static List<String> adRequests() {
        List<String> units = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            // Each message ends with the ad unit after its last space, and everything before it is
            // dropped.
            units.add(item.msg.substring(item.msg.lastIndexOf(' ') + 1));
        }
        return units;
    }

    // Job 4: in the free tier, QuickView and Develop ask for an interstitial when they open (after
    // the consent check) and get no fill; without consent nothing is asked; a paid user is never
    // asked.
    @Test
    public void interstitialsAreAskedForOnlyInTheFreeTierAndWithConsent() throws Exception {
        File folder = ViewerTests.makeFolder("ads", 1);
        b_2 consent = b_2.a(RuntimeEnvironment.getApplication());
        // consentStatus is REQUIRED for this one QuickView opening only. The finally block
        // restores NOT_REQUIRED, so a failure cannot leave it set for the rest of the test.
        consent.consentStatus = b_2.REQUIRED;
        try {
            ViewerTests.openQuickView(new File(folder, "a.jpg"));
        } finally {
            consent.consentStatus = b_2.NOT_REQUIRED;
        }
        assertEquals(0, adRequests().size());
        // No ad was requested, and the first log under the error tag is the message this path
        // writes.
        assertEquals("3: No available form can be built.", ShadowLog.getLogsForTag("error").get(0).msg);

        ViewerTests.openQuickView(new File(folder, "a.jpg"));
        DevelopTest.openInDevelop(DevelopTest.makeJpeg());
        // The expected order is QuickView's request first, then Develop's.
        assertEquals(Arrays.asList("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", "ca-app-pub-0000000000000000/2222222222"), adRequests());

        // Clearing the log drops the two earlier requests, so the count below covers only the paid
        // run.
        ShadowLog.clear();
        StoreClient.setTestPurchases(Collections.singletonList(
                new Purchase(Arrays.asList("full_version"), "GPA.1234", "token")));
        Develop develop = DevelopTest.openInDevelop(DevelopTest.makeJpeg());
        assertTrue(Gallery2.isPurchased(develop));
        assertEquals(0, adRequests().size());
    }

    @Test
    public void theFreeTiersGalleryBannerGetsNoFillAndShowsNothing() {
        Gallery gallery = GalleryMenu.start();
        View banner = gallery.findViewById(R.id.adGallery);
        // With no fill, the banner stays hidden and holds no child view.
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, ((ViewGroup) banner).getChildCount());
    }
}
