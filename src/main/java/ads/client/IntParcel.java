/*
 * Wraps a single int so it can travel through an Android Parcel; writeToParcel writes the value
 * between two helper calls and hands the position returned by the first call to the last.
 */
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import v4.ParcelableBase;

public final class IntParcel extends ParcelableBase {
    public static final Parcelable.Creator<IntParcel> CREATOR = new CreatorImpl(11);
    public final int value;

    public IntParcel(int i) {
        this.value = i;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.k(parcel, 20293);
        // field 2: a 4-byte int
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 2, 4);
        parcel.writeInt(this.value);
        // Runs after writeInt so that the saved headerStart closes the block around the value.
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.l(parcel, headerStart);
    }
}
