/*
 * Binder client for InitCompleteListener; onInitComplete sends an empty j2 parcel through l3 as
 * transaction code 1.
 */
package ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.s8_2;

public final class InitCompleteProxy extends s8_2 implements InitCompleteListener {
    @Override // ads.client.InitCompleteListener
    public final void onInitComplete() {
        l3(j2(), 1);
    }

    public InitCompleteProxy(IBinder iBinder, String str, int flags) {
        super(iBinder, str, flags);
    }
}
