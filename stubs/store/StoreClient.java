package store;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import billing.BillingCallbackDispatcher;
import billing.BillingKey;
import billing.BillingPurchaseHandler;
import billing.ProductDetailsHandler;

/**
 * Stand-in for com.android.billingclient.api.BillingClient. It
 * connects at once, answers product queries with the app's products at plain prices, finds no
 * purchases (only a test's own setTestPurchases call adds one), and every purchase flow ends as
 * cancelled by the user. Answers arrive on the main thread, as the library's do.
 */
public final class StoreClient {
    /** The store catalogue the app's products are set up with. */
    public static final List<StoreProduct> CATALOGUE = Collections.unmodifiableList(Arrays.asList(
            new StoreProduct("full_version", "inapp", "Full version", "$9.99", 9_990_000L),
            new StoreProduct("full_version_quarterly", "subs", "Full version (quarterly)", "$2.99", 2_990_000L),
            new StoreProduct("full_version_yearly", "subs", "Full version (yearly)", "$7.99", 7_990_000L)));

    private static final List<Purchase> testPurchases = new ArrayList<>();

    /** For tests only: the purchases every later query reports as owned. */
    public static void setTestPurchases(List<Purchase> purchases) {
        synchronized (testPurchases) {
            testPurchases.clear();
            if (purchases != null) {
                testPurchases.addAll(purchases);
            }
        }
    }

    private static volatile int testQueryResponse = BillingKey.OK;

    /** For tests only: the response code later purchase queries answer with (a store error). */
    public static void setTestQueryResponse(int responseCode) {
        testQueryResponse = responseCode;
    }

    public final Context context;
    public final BillingPurchaseHandler purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    public StoreClient(Context context, BillingPurchaseHandler purchasesUpdatedListener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingCallbackDispatcher listener) {
        ready = true;
        handler.post(() -> listener.onBillingResult(new BillingKey(BillingKey.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The products named in params (a collection of product ids or StoreProduct/ids as strings);
     * params of another kind ask for the whole catalogue.
     */
    public void queryProducts(Object params, final ProductDetailsHandler listener) {
        final List<StoreProduct> found = new ArrayList<>();
        if (params instanceof Collection) {
            for (Object wanted : (Collection<?>) params) {
                for (StoreProduct product : CATALOGUE) {
                    if (product.productId.equals(String.valueOf(wanted))) {
                        found.add(product);
                    }
                }
            }
        } else {
            found.addAll(CATALOGUE);
        }
        handler.post(() -> listener.onProductsResult(new BillingKey(BillingKey.OK, ""), found));
    }

    /**
     * The owned purchases of the product type asked for ("inapp" or "subs"): none, unless a test
     * has set some.
     */
    public void queryPurchases(Object query, final BillingPurchaseHandler listener) {
        final List<Purchase> owned = new ArrayList<>();
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (!(query instanceof String) || query.equals(typeOf(purchase))) {
                    owned.add(purchase);
                }
            }
        }
        final int code = testQueryResponse;
        handler.post(() -> listener.onPurchasesResult(new BillingKey(code, ""), code == BillingKey.OK ? owned : new ArrayList<Purchase>()));
    }

    private static String typeOf(Purchase purchase) {
        for (StoreProduct product : CATALOGUE) {
            if (purchase.products.contains(product.productId)) {
                return product.productType;
            }
        }
        return "inapp";
    }

    /** Opens no store page: the flow ends at once as cancelled by the user, with nothing bought. */
    public BillingKey launchPurchase(Activity activity, Object flowParams) {
        // Answers OK even before startConnection or after endConnection, as the queries do, while
        // the library's client answers SERVICE_DISCONNECTED when it is not ready.
        if (purchasesUpdatedListener != null) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesResult(
                    new BillingKey(BillingKey.USER_CANCELED, "user cancelled"), new ArrayList<Purchase>()));
        }
        return new BillingKey(BillingKey.OK, "");
    }
}
