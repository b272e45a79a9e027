/*
 * Parcelable record of an error message, code, count and timestamp.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2;

public final class AdErrorInfo extends v4.a_2 {
    public static final Parcelable.Creator<AdErrorInfo> CREATOR = new CreatorImpl(9);
    public final String message;
    public final int code;
    public final int count;
    public final long timestamp;

    /**
     * Constructor arguments come in a different order from the parcel layout: message and
     * timestamp come first here, while writeToParcel emits code, count, message, then timestamp.
     */
    public AdErrorInfo(String message, long timestamp, int code, int count) {
        this.code = code;
        this.count = count;
        this.message = message;
        this.timestamp = timestamp;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel out, int flags) {
        int start = n0_2.k(out, 20293);
        n0_2.m(out, 1, 4);
        out.writeInt(this.code);
        n0_2.m(out, 2, 4);
        out.writeInt(this.count);
        n0_2.f(out, 3, this.message);
        n0_2.m(out, 4, 8);
        out.writeLong(this.timestamp);
        n0_2.l(out, start);
    }
}
