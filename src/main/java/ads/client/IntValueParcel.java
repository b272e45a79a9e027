/*
 * Parcelable that carries a single int. It is written under field id 2 with a 4-byte size, between
 * the start position from n0_2.k and the closing n0_2.l call.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import v4.ParcelableBase;

public final class IntValueParcel extends ParcelableBase {
    public static final Parcelable.Creator<IntValueParcel> CREATOR = new CreatorImpl(1);
    public final int value;

    public IntValueParcel(int value) {
        this.value = value;
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        int start = com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.k(parcel, 20293);
        // Field id 1 is not used; the value is tagged 2.
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 2, 4);
        parcel.writeInt(this.value);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.l(parcel, start);
    }
}
