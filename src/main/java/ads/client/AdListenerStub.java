/*
 * Dispatches incoming IAdListener calls by number to the abstract callbacks, reading any arguments
 * from the parcel first.
 */
package ads.client;

import android.os.Parcel;

import com.google.android.gms.internal.ads.t8_2;
import com.google.android.gms.internal.ads.u8_2;

public abstract class AdListenerStub extends t8_2 implements AdListenerCallbacks {
    public AdListenerStub() {
        super("com.google.android.gms.ads.internal.client.IAdListener");
    }

    @Override
    public final boolean k3(int code, Parcel parcel, Parcel reply) {
        // Numbers 1 to 9 are accepted; 3 is accepted but calls nothing, and any other number
        // returns false without writing a reply.
        switch (code) {
            case 1:
                onAdClosed();
                break;
            case 2:
                int errCode = parcel.readInt();
                u8_2.b(parcel);
                onAdFailedToLoad(errCode);
                break;
            case 3:
                break;
            default:
                return false;
            case 4:
                onAdOpened();
                break;
            case 5:
                onAdClicked();
                break;
            case 6:
                onAdLoaded();
                break;
            case 7:
                onAdLeftApplication();
                break;
            case 8:
                // Code 8 carries a whole AdError rebuilt through AdError.CREATOR, while code 2
                // carries only an int.
                AdError adError = (AdError) u8_2.a(parcel, AdError.CREATOR);
                u8_2.b(parcel);
                onAdFailedToShow(adError);
                break;
            case 9:
                onAdImpression();
                break;
        }
        // Reached by every accepted number, including 3.
        reply.writeNoException();
        return true;
    }
}
