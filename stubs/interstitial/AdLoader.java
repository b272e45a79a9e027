package interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adcore.LoadAdError;
import adcore.RequestConfigurationCallback;

/**
 * Stand-in for InterstitialAd.load: no ad network is reached; the callback is told on the main
 * thread that no ad was filled.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void load(Context context, String adUnitId, RequestConfigurationCallback request, final AdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStarted(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            }
        });
    }
}
