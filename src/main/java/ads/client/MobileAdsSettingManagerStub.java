/*
 * Server side of IMobileAdsSettingManager: k3 switches on the call number, reads that call's
 * arguments from the incoming parcel, invokes the matching abstract VideoController method and
 * writes any result after writeNoException. Unknown numbers return false and leave the reply
 * untouched. Binder arguments for callbacks become local objects when queryLocalInterface finds
 * one in this process, and proxies otherwise.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.li;
import com.google.android.gms.internal.ads.ni;
import com.google.android.gms.internal.ads.t8_2;
import com.google.android.gms.internal.ads.u8_2;
import com.google.android.gms.internal.ads.vg;
import com.google.android.gms.internal.ads.wg;

import java.util.List;

public abstract class MobileAdsSettingManagerStub extends t8_2 implements VideoController {
    public MobileAdsSettingManagerStub() {
        super("com.google.android.gms.ads.internal.client.IMobileAdsSettingManager");
    }

    @Override
    public final boolean k3(int code, Parcel parcel, Parcel reply) throws RemoteException {
        // Locals for cases 12 and 16, declared outside the switch so both branches of each null
        // check can assign them.
        wg initializationCallback;
        VideoStateListener closedListener;
        switch (code) {
            case 1:
                pause();
                reply.writeNoException();
                return true;
            case 2:
                float readFloat = parcel.readFloat();
                // u8_2.b is called once every argument is read and before the handler runs, in
                // every case that takes arguments.
                u8_2.b(parcel);
                setVolume(readFloat);
                reply.writeNoException();
                return true;
            case 3:
                String content = parcel.readString();
                u8_2.b(parcel);
                setContent(content);
                reply.writeNoException();
                return true;
            case 4:
                // Booleans are read with u8_2.f, here and in case 17.
                boolean autoPlay = u8_2.f(parcel);
                u8_2.b(parcel);
                setAutoPlay(autoPlay);
                reply.writeNoException();
                return true;
            case 5:
                // Case 5 reads the binder then the string, while case 6 reads the string then the
                // binder; senders must match each case's own order.
                d5.b_2 eventWrapper = d5.d_2.J2(parcel.readStrongBinder());
                String eventText = parcel.readString();
                u8_2.b(parcel);
                reportEvent(eventWrapper, eventText);
                reply.writeNoException();
                return true;
            case 6:
                String detailText = parcel.readString();
                d5.b_2 detailWrapper = d5.d_2.J2(parcel.readStrongBinder());
                u8_2.b(parcel);
                reportDetail(detailWrapper, detailText);
                reply.writeNoException();
                return true;
            case 7:
                float aspectRatio = getAspectRatio();
                // For calls with results, writeNoException precedes the value, so the caller reads
                // the status first.
                reply.writeNoException();
                reply.writeFloat(aspectRatio);
                return true;
            case 8:
                boolean isPlaying = isPlaying();
                reply.writeNoException();
                ClassLoader classLoader = u8_2.a;
                // The boolean goes back as int 1 or 0.
                reply.writeInt(isPlaying ? 1 : 0);
                return true;
            case 9:
                String version = getVersion();
                reply.writeNoException();
                reply.writeString(version);
                return true;
            case 10:
                String tag = parcel.readString();
                u8_2.b(parcel);
                setTag(tag);
                reply.writeNoException();
                return true;
            case 11:
                ni adCallback = li.l3(parcel.readStrongBinder());
                u8_2.b(parcel);
                setAdCallback(adCallback);
                reply.writeNoException();
                return true;
            case 12:
                IBinder callbackBinder = parcel.readStrongBinder();
                // A null binder gives a null callback instead of a proxy around nothing.
                if (callbackBinder == null) {
                    initializationCallback = null;
                } else {
                    IInterface localCallback = callbackBinder.queryLocalInterface("com.google.android.gms.ads.internal.initialization.IInitializationCallback");
                    // In the same process the local wg is used as is; otherwise vg wraps the
                    // binder with the same descriptor string.
                    initializationCallback = localCallback instanceof wg ? (wg) localCallback : new vg(callbackBinder, "com.google.android.gms.ads.internal.initialization.IInitializationCallback", 0);
                }
                u8_2.b(parcel);
                setPlaybackListener(initializationCallback);
                reply.writeNoException();
                return true;
            case 13:
                List children = getChildren();
                reply.writeNoException();
                // Written as a typed list so MobileAdsSettingManagerProxy can read it back with
                // sg.CREATOR.
                reply.writeTypedList(children);
                return true;
            case 14:
                // Unlike the binder callbacks, code 14 carries a parcelable value rebuilt through
                // VideoLifecycleCallbacks.CREATOR.
                VideoLifecycleCallbacks videoLifecycleCallbacks = (VideoLifecycleCallbacks) u8_2.a(parcel, VideoLifecycleCallbacks.CREATOR);
                u8_2.b(parcel);
                setVideoLifecycleCallbacks(videoLifecycleCallbacks);
                reply.writeNoException();
                return true;
            case 15:
                // Code 15 play, like code 1 pause, takes no arguments and returns nothing beyond
                // the status.
                play();
                reply.writeNoException();
                return true;
            case 16:
                IBinder listenerBinder = parcel.readStrongBinder();
                if (listenerBinder == null) {
                    closedListener = null;
                } else {
                    IInterface localListener = listenerBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
                    // Same lookup as case 12, with AdInspectorClosedListenerProxy as the
                    // cross-process wrapper and setChildListener as the receiver.
                    closedListener = localListener instanceof VideoStateListener ? (VideoStateListener) localListener : new AdInspectorClosedListenerProxy(listenerBinder, "com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener", 0);
                }
                u8_2.b(parcel);
                setChildListener(closedListener);
                reply.writeNoException();
                return true;
            case 17:
                boolean muted = u8_2.f(parcel);
                u8_2.b(parcel);
                setMuted(muted);
                reply.writeNoException();
                return true;
            case 18:
                String label = parcel.readString();
                u8_2.b(parcel);
                setLabel(label);
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
