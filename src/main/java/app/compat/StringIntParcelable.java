/*
 * Defines a parcelable pair of a string and an int, where a null string is stored as an empty one.
 * writeToParcel writes the string as field 1 and the int as field 2, between n0_2.k and n0_2.l
 * calls.
 */
package app.compat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2;

import safeparcel.ParcelableBase;

public final class StringIntParcelable extends ParcelableBase {
    public static final Parcelable.Creator<StringIntParcelable> CREATOR = new StringIntParcelableCreator();
    public final String text;
    public final int value;

    public StringIntParcelable(String str, int i) {
        this.text = str == null ? "" : str;
        this.value = i;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int k = n0_2.k(parcel, 20293);
        n0_2.f(parcel, 1, this.text);
        n0_2.m(parcel, 2, 4);
        parcel.writeInt(this.value);
        // The value returned by k is passed back to l, so these two calls must stay paired around
        // all the field writes.
        n0_2.l(parcel, k);
    }
}
