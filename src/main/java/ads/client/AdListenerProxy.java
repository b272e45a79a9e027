package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.ads.u8_2;

/**
 * Binder client for IAdListener; each callback maps to a fixed transaction code, 1 through 9, that
 * the receiving side (AdListenerStub) must match.
 */
public final class AdListenerProxy extends s8_2 implements AdListenerCallbacks {
    public AdListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdListener", 0);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdClicked() {
        l3(j2(), 5);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdClosed() {
        l3(j2(), 1);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdCompleted() {
        // AdListenerStub acknowledges code 3 and dispatches no callback for it.
        l3(j2(), 3);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdFailedToLoad(int errorCode) {
        Parcel data = j2();
        data.writeInt(errorCode);
        l3(data, 2);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdFailedToShow(AdError adError) {
        Parcel data = j2();
        // Writes adError into the request parcel before it is sent.
        u8_2.c(data, adError);
        l3(data, 8);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdImpression() {
        l3(j2(), 9);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdLeftApplication() {
        l3(j2(), 7);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdLoaded() {
        l3(j2(), 6);
    }

    @Override // ads.client.AdListenerCallbacks
    public final void onAdOpened() {
        l3(j2(), 4);
    }
}
