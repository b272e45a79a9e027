/*
 * Decides at start whether the full version is licensed in this process, either quietly asking the
 * store for owned purchases or showing the purchase options, and then sends every path through one
 * storage-permission check. onCreate chooses one of three starts: forced purchase options, an
 * already held licence, or a licence query. Billing answers arrive in updateProgress, which goes
 * on to queryOwnedPurchases or showPurchaseOptions, and each ending calls
 * requestStoragePermission. That call closes billing before the check. The static licensed flag
 * backs every static licence helper below, so within one process they all give the same answer.
 */
package com.elrelia.component.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.Toast;

import com.tssystems.photomate3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import alert.AlertParams;
import app.gallery.Cancelable;
import app.gallery.ViewHelper;
import app.work.TaskRunnable;
import com.google.android.gms.internal.ads.pn;
import dialog.DialogBuilder;
import store.StoreClient;
import store.StoreProduct;

/**
 * The launcher: asks for access to the photos, keeps the licence state, then opens Gallery and
 * finishes.
 */
public class Gallery2 extends BaseActivity {
    /**
     * From API 33 media access is split into images and video, and older releases use the external
     * storage pair instead. lacksStoragePermission requires every entry, so on older releases
     * write access must be granted as well.
     */
    public static final String[] permissions = Build.VERSION.SDK_INT >= 33
            ? new String[] {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
            : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The same array object, not a copy: a change to one element shows under every one of these
     * names.
     */
    public static final String[] PERMISSIONS = permissions;
    // Other names the code reads the same static table under.
    public static final String[] STRING_TABLE = permissions;
    public static final String[] PROJECTION = permissions;
    public static final String[] ITEMS = permissions;
    /**
     * One instance for the whole process; its context stays null until something assigns it, and
     * until then isGranted answers false.
     */
    public static final AccessState accessState = new AccessState();

    /** Whether the app has access to the photos; the app object hands it its context when the process starts. */
    public static final class AccessState {
        public volatile Context context;

        public final boolean isGranted() {
            // The null check comes first, so a missing context gives false instead of reaching
            // checkSelfPermission.
            return context != null && !lacksStoragePermission(context);
        }
    }

    /** The billing wrapper (client, product ids, this activity) while the purchase options are open. */
    public pn billing;
    /**
     * Always assigned together with billing, so both names refer to the same object.
     */
    public pn playBillingWrapper;
    public StoreProduct lifetimeProduct;
    public StoreProduct yearlyProduct;
    public StoreProduct quarterlyProduct;
    public StoreProduct.OfferDetails yearlyPrice;
    public StoreProduct.OfferDetails quarterlyPrice;
    /** The progress shown while billing connects or a query runs. */
    public Cancelable loader;
    /** Set only when the store reports an owned purchase of the full version (PurchaseRunnable kind 0). */
    static volatile boolean licensed;
    /** At an ordinary start, while the store is asked for the owned purchases. */
    public boolean checkingLicence;
    /** The app's settings page was opened from the access explanation. */
    boolean settingsOpened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        // "force" comes from the purchase entries (Gallery menu, export block, About): the
        // purchase options open first; leaving them continues through the permission gate.
        if (getIntent() != null && getIntent().getBooleanExtra("force", false)) {
            // Returning here skips the licence query: checkingLicence stays false, so once
            // connected updateProgress opens the purchase options instead.
            connectBilling();
            return;
        }
        // A licence found in this process (a purchase, a restore or the start's query) is not asked
        // for again: the start goes on through the permission gate.
        if (licensed) {
            requestStoragePermission();
            return;
        }
        // Every start asks the store for the owned purchases first, as Restore does but without
        // the purchase options; the permission gate follows its answer.
        checkingLicence = true;
        billing = new pn(this);
        playBillingWrapper = billing;
        billing.connect();
    }

    /** Back from the app's settings: access is checked again through the gate's callback. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // The flag limits the re-check to returns from openAppSettings, so any other restart does
        // nothing; it is cleared first so a later restart doesn't repeat the check.
        if (settingsOpened) {
            settingsOpened = false;
            GalleryPermissionCallback callback = new GalleryPermissionCallback(this, 2);
            // The result goes to the same kind 2 callback that requestStoragePermission uses, with
            // onCancelled standing for access that is still missing.
            if (lacksStoragePermission(this)) {
                callback.onCancelled();
            } else {
                callback.onGranted();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any progress and disconnects before the window goes, so no dialog is left
        // attached to a destroyed activity.
        closeBilling();
        super.onDestroy();
    }

    /** Connects billing with a progress; BillingResultCallback continues in updateProgress. */
    public final void connectBilling() {
        // Closing first disconnects any earlier connection, for example on retryBilling, before
        // the field is replaced.
        closeBilling();
        billing = new pn(this);
        playBillingWrapper = billing;
        loader = new Cancelable(this);
        loader.setTitle(R.string.loading);
        loader.setMessage(getString(R.string.loadingBilling));
        // Indeterminate, because how long the connection takes is not known.
        loader.setIndeterminate(true);
        loader.show();
        billing.connect();
    }

    public final void closeBilling() {
        if (loader != null) {
            loader.dismiss();
            // Cleared so that a later dismiss in updateProgress is skipped rather than run twice.
            loader = null;
        }
        if (billing != null) {
            billing.disconnect();
        }
    }

    /**
     * Billing has connected (started at start, due by end): the purchase options open, or at an
     * ordinary start the owned purchases are asked for.
     */
    public static void updateProgress(Gallery2 gallery, long start, long end) {
        // Example: with start 1000 and end 6000, an answer at 7500 logs "connected after 6500 ms
        // (slow)".
        long now = System.currentTimeMillis();
        android.util.Log.d("billing", "connected after " + (now - start) + " ms" + (now > end ? " (slow)" : ""));
        // The progress is dismissed before the finishing check, so it closes even when the
        // activity is going away.
        if (gallery.loader != null) {
            gallery.loader.dismiss();
            gallery.loader = null;
        }
        // After dismissing, nothing more is started on a closing activity.
        if (gallery.isFinishing() || gallery.isDestroyed()) {
            return;
        }
        // An ordinary start asks quietly for owned purchases; a forced start shows the options.
        if (gallery.checkingLicence) {
            gallery.queryOwnedPurchases();
            return;
        }
        gallery.showPurchaseOptions();
    }

    /** The owned in-app and subscription purchases, asked as Restore asks; TaskHost kind 0 takes the answer. */
    final void queryOwnedPurchases() {
        // The counter starts at 2 to match the two queries below, in-app and subscriptions, which
        // share one listener; the list is synchronized so both answers can add to it.
        PurchaseRestoreListener listener = new PurchaseRestoreListener(billing, new AtomicBoolean(true),
                Collections.synchronizedList(new ArrayList<>()), new AtomicInteger(2), new TaskHost(this, 0, new Cancelable(this)));
        ((StoreClient) billing.a).queryPurchases("inapp", listener);
        ((StoreClient) billing.a).queryPurchases("subs", listener);
    }

    /**
     * Buy (queries the products, then LicenseDialogTask shows them), retry billing or restore
     * purchases: the index chosen goes to ClickDispatcher kind 8.
     */
    public final void showPurchaseOptions() {
        // A one-element array lets the single-choice listener write the chosen index and the OK
        // listener read it; it starts at 0 to match the preselected item.
        int[] choice = new int[] {0};
        // This order fixes the indexes ClickDispatcher kind 8 receives: 0 purchase, 1 retry
        // billing, 2 restore.
        String[] options = new String[] {getString(R.string.purchase), getString(R.string.retryBilling), getString(R.string.restore)};
        DialogBuilder builder = new DialogBuilder(this);
        AlertParams params = (AlertParams) builder.params;
        builder.setTitle(R.string.purchase);
        builder.setSingleChoiceItems(options, 0, new DialogClickListener2(choice, 1));
        builder.setPositiveButton(R.string.ok, new ClickDispatcher(this, 8, choice));
        builder.setNegativeButton(R.string.cancel, new DialogClickDispatcher(this, 0));
        // Cancelling is allowed, so Back or a tap outside reaches the cancel listener instead of
        // the buttons.
        params.cancelable = true;
        params.onCancelListener = new Gallery2CancelListener(this, 0);
        builder.show();
    }

    public final String formatString(int resId, String value) {
        // Every literal "%s" is replaced in plain text rather than formatted, and null becomes
        // empty; for example "Buy for %s" with "3.99" gives "Buy for 3.99".
        return getString(resId).replace("%s", value == null ? "" : value);
    }

    public static String formatPrice(StoreProduct.OfferDetails price) {
        // Null passes through, so a product without an offer yields a null price.
        return price == null ? null : price.formattedPrice;
    }

    /** Starts the store's purchase flow for a product; its end comes to the billing wrapper. */
    public final void purchase(StoreProduct product) {
        // Any missing piece leads to the error path, which also continues through the permission
        // gate, so the user is not stranded on this screen.
        if (billing == null || billing.a == null || product == null) {
            showBillingError();
            return;
        }
        ((StoreClient) billing.a).launchPurchase(this, product);
    }

    public final void showBillingError() {
        // On a closing activity neither the toast nor the permission request is shown.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Toast.makeText(this, R.string.errorBilling, Toast.LENGTH_LONG).show();
        requestStoragePermission();
    }

    public final void retryBilling() {
        connectBilling();
    }

    /**
     * After a restore found nothing of the app's (or, with nothingOwned false, the query failed).
     * At an ordinary start nothing is reported: the free tier goes on through the permission gate.
     */
    public final void reportRestoreResult(boolean nothingOwned) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // At an ordinary start, a restore that found nothing or failed ends the check without a
        // toast and goes to the permission gate; the flag is cleared first.
        if (checkingLicence) {
            checkingLicence = false;
            requestStoragePermission();
            return;
        }
        // nothingOwned true shows restoreNothingOwned and false shows errorBilling; the options
        // reopen in both cases.
        Toast.makeText(this, nothingOwned ? R.string.restoreNothingOwned : R.string.errorBilling, Toast.LENGTH_LONG).show();
        showPurchaseOptions();
    }

    public final void refresh() {
        refresh(false);
    }

    /** Opens the purchase options again; with reconnect, billing connects anew first. */
    public final void refresh(boolean reconnect) {
        // A reconnect is also made when billing was never created.
        if (reconnect || billing == null) {
            connectBilling();
        } else {
            showPurchaseOptions();
        }
    }

    /** The purchase options were left: the start goes on through the permission gate. */
    public final void onDialogCanceled() {
        requestStoragePermission();
    }

    public final void requestStoragePermission() {
        // Billing is closed first so its progress is dismissed before the permission request
        // appears.
        closeBilling();
        // Kind 2 is the same callback that onRestart and retry build, so every path meets at one
        // continuation.
        checkPermission(new GalleryPermissionCallback(this, 2));
    }

    /** Opens the gallery's folders through the permission gate. */
    public final void loadFolders(boolean force) {
        requestStoragePermission();
    }

    public final void onScanCancelled() {
        // Cancelling the scan and denying access both lead to the same explanation.
        finishAccessRequest(true);
    }

    public final void onAccessDenied() {
        finishAccessRequest(true);
    }

    /**
     * Before finishing after a purchase: billing closes and the gallery opens (at an ordinary start
     * with what the app was started with); without access to the photos a new Gallery2 asks for it
     * first, as for the free tier.
     */
    public final void prepareFinish() {
        closeBilling();
        // With access, Gallery opens directly, and the launch data is forwarded only at an
        // ordinary start; without access, a new Gallery2 gets the forwarded intent with "force"
        // removed, so it does not open the purchase options again.
        startActivity(lacksStoragePermission(this) ? buildIntent(this, true).setClass(this, Gallery2.class)
                : buildIntent(this, checkingLicence));
    }

    public static boolean lacksStoragePermission(Context context) {
        // Returns true at the first entry not granted, and false only when every entry is granted.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /** Runs the callback at once when access is granted, else asks for it first. */
    public final void checkPermission(ViewHelper callback) {
        // When access is already granted, the callback runs at once with no dialog.
        if (!lacksStoragePermission(this)) {
            callback.onGranted();
        } else {
            ViewHelper.requestPermission(this, permissions, callback);
        }
    }

    public final void retry() {
        checkPermission(new GalleryPermissionCallback(this, 2));
    }

    public final void openAppSettings() {
        // Set before leaving, so onRestart can tell that the return came from the settings page.
        settingsOpened = true;
        // A package URI built from this app's own package name opens this app's detail page.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null)));
    }

    /** Access was refused: explains why it is needed and offers to ask again or open the settings. */
    public final void finishAccessRequest(boolean denied) {
        // When false, the method ends without showing anything.
        if (!denied) {
            return;
        }
        // Retry goes to dispatcher kind 3 and settings to kind 1; cancelling with Back finishes
        // the activity, since nothing can go on without access.
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.accessNeeded)
                .setPositiveButton(R.string.permissionRetry, new DialogClickDispatcher(this, 3))
                .setNeutralButton(R.string.permissionSettings, new DialogClickDispatcher(this, 1))
                .setNegativeButton(R.string.cancel, new ConfirmDialogListener(this, 1))
                .setOnCancelListener(dialog -> finish())
                .show();
    }

    public final void showPermissionError() {
        Toast.makeText(this, R.string.errorSorry, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * The intent that opens Gallery; with forward, the launch intent's action, data and extras go
     * along (an image handed to the app).
     */
    public static Intent buildIntent(Activity activity, boolean forward) {
        // Always targets Gallery; the caller may change the class, as prepareFinish does.
        Intent intent = new Intent(activity, Gallery.class);
        Intent source = activity.getIntent();
        if (forward && source != null) {
            intent.setAction(source.getAction());
            // setDataAndType is used because setData alone clears the type and setType alone
            // clears the data.
            intent.setDataAndType(source.getData(), source.getType());
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
            // "force" is dropped so a forwarded intent never reopens the purchase options.
            intent.removeExtra("force");
        }
        return intent;
    }

    /** Every other screen reports here when it is created: the time of the last licence check. */
    public static void onActivityCreate(Activity activity) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Overwritten on every call, so it holds only the latest time in milliseconds since the
        // epoch; apply writes it in the background.
        prefs.edit().putLong("dsagfdsgv78e2ndscvzan", System.currentTimeMillis()).apply();
    }

    /** Whether a paid licence is held (bought or restored from the store). */
    public static boolean hasValidLicense(Context context) {
        // Reads only the static flag, so in a new process it is false until a purchase or query
        // sets it again.
        return licensed;
    }

    /** Whether the full version is unlocked; if not, features marked requiresFull stay locked. */
    public static boolean isFullVersion(Context context) {
        return licensed;
    }

    /** Whether a feature of the full version is locked; in the free tier it is. */
    public static boolean isFeatureLocked(Context context) {
        // Simply the inverse of isFullVersion.
        return !isFullVersion(context);
    }

    /**
     * Send to PC is part of the free tier: files go to the PC with licenseFull false, and only
     * unlocking the PC app (SendToPcTask) needs hasValidLicense.
     */
    public static boolean isSendToPcAvailable(Context context) {
        return true;
    }

    /** Whether the pro features (e.g. the noise reduction quality setting) are unlocked. */
    public static boolean isPro(Context context) {
        return licensed;
    }

    /**
     * Loads the free tier's ad request: the consent check (ClickDispatcher kind 9) comes first, and
     * its ResultHandler hands the request to the callback (TaskRunnable kind 9). A paid user is
     * never asked.
     */
    public static void loadAd(Activity activity, ResultCallback callback) {
        // Paid users and closing activities get no consent check and no ad request, and the
        // callback is not called for them.
        if (isPurchased(activity) || activity.isFinishing()) {
            return;
        }
        // onClick is called directly, with a null dialog and index 0, to start the consent check
        // without a real click.
        new ClickDispatcher(activity, 9, new TaskRunnable(callback, 9, null)).onClick(null, 0);
    }

    /** A screen opened from outside the start may run only with access to the photos. */
    public static boolean canOpen(Activity activity) {
        // Checks access to the photos only, not the licence.
        return !lacksStoragePermission(activity);
    }

    /** Whether the full version was bought (or restored from the store). */
    public static boolean isPurchased(Context context) {
        return licensed;
    }

    /**
     * Whether a feature needs the full version: in the free tier it does, and the user is told so
     * (the caller then stops).
     */
    public static boolean checkProRequired(Context context) {
        // Example: in the free tier the fullVersionRequired toast shows and true is returned; when
        // licensed, false comes back with no toast.
        if (isFullVersion(context)) {
            return false;
        }
        android.widget.Toast.makeText(context, com.tssystems.photomate3.R.string.fullVersionRequired, android.widget.Toast.LENGTH_LONG).show();
        return true;
    }

    /** Whether exporting more than one file at once is limited; in the free tier it is. */
    public static boolean isBatchLimited(Context context) {
        // Uses the same rule and toast as checkProRequired.
        if (isFullVersion(context)) {
            return false;
        }
        android.widget.Toast.makeText(context, com.tssystems.photomate3.R.string.fullVersionRequired, android.widget.Toast.LENGTH_LONG).show();
        return true;
    }
}
