/*
 * Holds a parcelable ad error (numeric code, domain, message, optional nested cause and optional
 * binder for response details) and converts it into de0 and w3.h_2 values. Both converters copy
 * only one level of cause: the cause's own cause and binder are dropped, because each is built
 * with a null fourth argument.
 */
package ads.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.de0;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2;

public final class AdError extends v4.a_2 {
    public static final Parcelable.Creator<AdError> CREATOR = new CreatorImpl(3);
    public final int code;
    public final String domain;
    public final String message;
    public AdError cause;
    public IBinder responseInfoBinder;

    public AdError(int code, String domain, String message, AdError cause, IBinder binder) {
        this.code = code;
        this.domain = domain;
        this.message = message;
        this.cause = cause;
        this.responseInfoBinder = binder;
    }

    public final de0 toAdError() {
        AdError that = this.cause;
        // Example: an error A with cause B whose cause is C yields de0(A, de0(B, null)), so C is
        // lost.
        de0 adError = that == null ? null : new de0(that.code, that.domain, that.message, null);
        int code = this.code;
        String domain = this.domain;
        String message = this.message;
        return new de0(code, domain, message, adError);
    }

    public final w3.h_2 toResponseInfo() {
        de0 adError;
        AdError cause = this.cause;
        if (cause == null) {
            adError = null;
        } else {
            int causeCode = cause.code;
            String causeDomain = cause.domain;
            String causeMessage = cause.message;
            adError = new de0(causeCode, causeDomain, causeMessage, null);
        }
        IBinder iBinder = this.responseInfoBinder;
        ResponseInfo responseInfo = null;
        if (iBinder != null) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IResponseInfo");
            // In the same process queryLocalInterface can return the local object, which is used
            // directly; otherwise the raw binder is wrapped in ResponseInfoProxy.
            responseInfo = queryLocalInterface instanceof ResponseInfo ? (ResponseInfo) queryLocalInterface : new ResponseInfoProxy(iBinder);
        }
        // With no binder the last argument is null rather than an empty wrapper.
        return new w3.h_2(this.code, this.domain, this.message, adError, responseInfo != null ? new w3.n_2(responseInfo) : null);
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel out, int flags) {
        // Fields are written in this order with the numbers 1 to 5; the cause is passed on with
        // the caller's flags.
        int start = n0_2.k(out, 20293);
        n0_2.m(out, 1, 4);
        out.writeInt(this.code);
        n0_2.f(out, 2, this.domain);
        n0_2.f(out, 3, this.message);
        n0_2.e(out, 4, this.cause, flags);
        n0_2.c(out, 5, this.responseInfoBinder);
        n0_2.l(out, start);
    }
}
