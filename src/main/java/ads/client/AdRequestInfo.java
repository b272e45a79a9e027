/*
 * Parcelable description of an ad request: unit id, timestamp, optional AdError, an extras bundle
 * and several strings.
 */
package ads.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2;

public final class AdRequestInfo extends v4.a_2 {
    public static final Parcelable.Creator<AdRequestInfo> CREATOR = new CreatorImpl(10);
    public final String adString;
    /**
     * timestamp and error are not final, so values changed after construction are what
     * writeToParcel sends.
     */
    public long timestamp;
    public AdError error;
    public final Bundle extras;
    public final String adUnitId;
    public final String mediationId;
    public final String contentUrl;
    public final String requestId;

    public AdRequestInfo(String adUnitId, long timestamp, AdError error, Bundle extras, String requestId, String contentUrl, String mediationId, String adString) {
        this.adUnitId = adUnitId;
        this.timestamp = timestamp;
        this.error = error;
        this.extras = extras;
        this.requestId = requestId;
        this.contentUrl = contentUrl;
        this.mediationId = mediationId;
        this.adString = adString;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel out, int flags) {
        // Fields go out numbered 1 to 8 in the same order as the constructor's parameters; the
        // error is passed on with the caller's flags.
        int start = n0_2.k(out, 20293);
        n0_2.f(out, 1, this.adUnitId);
        n0_2.m(out, 2, 8);
        out.writeLong(this.timestamp);
        n0_2.e(out, 3, this.error, flags);
        n0_2.a(out, 4, this.extras);
        n0_2.f(out, 5, this.requestId);
        n0_2.f(out, 6, this.contentUrl);
        n0_2.f(out, 7, this.mediationId);
        n0_2.f(out, 8, this.adString);
        n0_2.l(out, start);
    }
}
