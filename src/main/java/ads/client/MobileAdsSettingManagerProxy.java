/*
 * Client side of IMobileAdsSettingManager: each method packs its arguments into a parcel from j2()
 * and passes it with a call number, matching the cases that MobileAdsSettingManagerStub dispatches
 * on. getChildren is the only method here that reads a reply.
 */
package ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.ni;
import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.ads.sg;
import com.google.android.gms.internal.ads.u8_2;
import com.google.android.gms.internal.ads.wg;

import java.util.ArrayList;
import java.util.List;

public final class MobileAdsSettingManagerProxy extends s8_2 implements VideoController {
    public MobileAdsSettingManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMobileAdsSettingManager", 0);
    }

    @Override
    public final void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoLifecycleCallbacks) {
        Parcel data = j2();
        u8_2.c(data, videoLifecycleCallbacks);
        l3(data, 14);
    }

    @Override
    public final void setPlaybackListener(wg playbackListener) {
        Parcel data = j2();
        u8_2.e(data, playbackListener);
        l3(data, 12);
    }

    @Override
    public final void setAdCallback(ni adCallback) {
        Parcel data = j2();
        u8_2.e(data, adCallback);
        l3(data, 11);
    }

    @Override
    public final void reportDetail(d5.b_2 wrapper, String str) {
        Parcel data = j2();
        // The string argument is sent first, ahead of the wrapper.
        data.writeString(str);
        // MobileAdsSettingManagerStub case 6 reads in this same string-then-binder order, while
        // its case 5 uses the opposite order.
        u8_2.e(data, wrapper);
        l3(data, 6);
    }

    @Override
    public final List getChildren() {
        Parcel reply = k3(j2(), 13);
        // The list is built before the reply parcel is recycled; sg.CREATOR must match the typed
        // list the stub writes for code 13.
        ArrayList createTypedArrayList = reply.createTypedArrayList(sg.CREATOR);
        reply.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void pause() {
        l3(j2(), 1);
    }

    @Override
    public final void setLabel(String str) {
        Parcel data = j2();
        data.writeString(str);
        l3(data, 18);
    }
}
