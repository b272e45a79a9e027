package interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import adcore.LoadAdError;
import adcore.RequestConfigurationCallback;

/**
 * Stand-in for InterstitialAd.load: no ad network is reached; the request is logged (tag "Ads",
 * as the SDK logs a failed load) and the callback is told on the main thread that no ad was filled.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void load(Context context, String adUnitId, RequestConfigurationCallback request, final AdLoadCallback callback) {
        // context and request are never read; every call reports no fill, whatever the unit id.
        Log.i("Ads", "Ad failed to load: " + LoadAdError.ERROR_CODE_NO_FILL + " (no fill) for " + adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }
}
