/*
 * Server side of LiteSdkInfo. asInterface hands back the local object when the binder lives in the
 * same process and otherwise wraps the binder in a LiteSdkInfoProxy. k3 maps transaction code 1 to
 * getLiteSdkVersion and code 2 to getAdapterCreator. It writes the no-exception header before the
 * result.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ni;
import com.google.android.gms.internal.ads.t8_2;
import com.google.android.gms.internal.ads.u8_2;

public abstract class LiteSdkInfoStub extends t8_2 implements LiteSdkInfo {
    public static LiteSdkInfo asInterface(IBinder iBinder) {
        // A null binder yields null, not a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.ILiteSdkInfo");
        // Same-process callers get the implementation itself, so no parceling takes place.
        if (queryLocalInterface instanceof LiteSdkInfo) {
            return (LiteSdkInfo) queryLocalInterface;
        }
        return new LiteSdkInfoProxy(iBinder, "com.google.android.gms.ads.internal.client.ILiteSdkInfo", 0);
    }

    @Override
    public final boolean k3(int code, Parcel parcel, Parcel parcel2) {
        if (code != 1) {
            if (code != 2) {
                // Returns false for any code other than 1 or 2, and writes nothing to the reply.
                return false;
            }
            ni adapterCreator = getAdapterCreator();
            parcel2.writeNoException();
            u8_2.e(parcel2, adapterCreator);
            return true;
        }
        LiteSdkVersionParcel liteSdkVersion = getLiteSdkVersion();
        parcel2.writeNoException();
        u8_2.d(parcel2, liteSdkVersion);
        return true;
    }

    public LiteSdkInfoStub(String str) {
        super(str);
    }
}
