/*
 * Client side of LiteSdkInfo. Each call sends an empty j2 parcel through k3: code 1 asks for the
 * version and code 2 for the adapter creator. These codes match the ones LiteSdkInfoStub
 * dispatches on. The result is read from the reply before the reply is recycled.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.li;
import com.google.android.gms.internal.ads.ni;
import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.ads.u8_2;

public final class LiteSdkInfoProxy extends s8_2 implements LiteSdkInfo {
    @Override // ads.client.LiteSdkInfo
    public final ni getAdapterCreator() {
        Parcel reply = k3(j2(), 2);
        ni creator = li.l3(reply.readStrongBinder());
        // The binder is read out before recycling, because a recycled Parcel must not be read.
        reply.recycle();
        return creator;
    }

    @Override // ads.client.LiteSdkInfo
    public final LiteSdkVersionParcel getLiteSdkVersion() {
        Parcel reply = k3(j2(), 1);
        LiteSdkVersionParcel version = (LiteSdkVersionParcel) u8_2.a(reply, LiteSdkVersionParcel.CREATOR);
        reply.recycle();
        return version;
    }

    public LiteSdkInfoProxy(IBinder iBinder, String str, int flags) {
        super(iBinder, str, flags);
    }
}
