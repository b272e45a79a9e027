/*
 * Packs listener calls into parcels from j2() and hands each to l3 with a call number: 1 for
 * notifyReady with no arguments, 2 for addListener carrying the AdError.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.ads.u8_2;

public final class AdErrorListenerStub extends s8_2 implements Listener {
    @Override
    public final void notifyReady() {
        l3(j2(), 1);
    }

    @Override
    public final void addListener(AdError error) {
        Parcel data = j2();
        u8_2.c(data, error);
        l3(data, 2);
    }

    public AdErrorListenerStub(IBinder binder, String descriptor, int flags) {
        super(binder, descriptor, flags);
    }
}
