/*
 * Immutable request sent across a binder as a Parcelable. The constructor swaps null extras,
 * custom targeting and test device ids for empty containers, so those three fields are never null.
 * equals and hashCode cover every field except contentInfo, so two requests that differ only there
 * count as equal. writeToParcel writes each field under its own numeric id from 1 to 24. The block
 * opens with the start position returned by n0_2.k and closes by passing that position to n0_2.l.
 */
package ads.client;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.ads.k51;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import u4.ObjectUtil;
import v4.ParcelableBase;

public final class AdRequestParcel extends ParcelableBase {
    public static final Parcelable.Creator<AdRequestParcel> CREATOR = new CreatorImpl(7);
    /**
     * Written as id 1; AdRequestBuilder always passes 8.
     */
    public final int adType;
    /**
     * AdRequestBuilder never passes less than -1.
     */
    public final int adCount;
    public final AdSizeParcel adSize;
    public final List adapters;
    /**
     * AdRequestBuilder fills this with the class name found to have called loadAd, or null.
     */
    public final String adUnitId;
    public final int sdkVersion;
    public final boolean useMediation;
    public final String contentUrl;
    /**
     * May be null; AdRequestBuilder passes null when there are no keywords.
     */
    public final List keywords;
    public final Location location;
    public final Bundle mediationExtras;
    public final String publisherId;
    /**
     * Never null; AdRequestBuilder fills it with the request's extras bundle.
     */
    public final Bundle customTargeting;
    public final boolean nonPersonalized;
    public final ContentInfoParcel contentInfo;
    public final String pageUrl;
    public final List testDeviceIds;
    public final int contentMode;
    public final boolean testRequest;
    public final Bundle extras;
    /**
     * -1 when AdRequestBuilder had no birthday.
     */
    public final long timestamp;
    public final String tag;
    /**
     * AdRequestBuilder always passes -1.
     */
    public final int requestCode;
    /**
     * AdRequestBuilder fills this with the string ranked highest by StringOrderComparator.
     */
    public final String appId;

    /**
     * The parameter order differs from the field order, so callers passing 24 positional arguments
     * must match this signature exactly.
     */
    public AdRequestParcel(int adType, long timestamp, Bundle bundle, int contentMode, List keywords, boolean testRequest, int adCount, boolean nonPersonalized, String contentUrl, AdSizeParcel adSize, Location location, String pageUrl, Bundle bundle2, Bundle mediationExtras, List adapters, String publisherId, String adUnitId, boolean useMediation, ContentInfoParcel contentInfo, int requestCode, String appId, List list3, int sdkVersion, String tag) {
        Bundle extrasOrEmpty;
        this.adType = adType;
        this.timestamp = timestamp;
        // Falling back to an empty Bundle means extras is never null for equals, hashCode or
        // writing.
        if (bundle != null) {
            extrasOrEmpty = bundle;
        } else {
            extrasOrEmpty = new Bundle();
        }
        this.extras = extrasOrEmpty;
        this.contentMode = contentMode;
        this.keywords = keywords;
        this.testRequest = testRequest;
        this.adCount = adCount;
        this.nonPersonalized = nonPersonalized;
        this.contentUrl = contentUrl;
        this.adSize = adSize;
        this.location = location;
        this.pageUrl = pageUrl;
        this.customTargeting = bundle2 == null ? new Bundle() : bundle2;
        this.mediationExtras = mediationExtras;
        this.adapters = adapters;
        this.publisherId = publisherId;
        this.adUnitId = adUnitId;
        this.useMediation = useMediation;
        this.contentInfo = contentInfo;
        this.requestCode = requestCode;
        this.appId = appId;
        // A null list becomes an empty ArrayList, so testDeviceIds is always a non-null list.
        this.testDeviceIds = list3 == null ? new ArrayList() : list3;
        this.sdkVersion = sdkVersion;
        this.tag = tag;
    }

    public final boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false without a dereference.
        if (!(obj instanceof AdRequestParcel)) {
            return false;
        }
        AdRequestParcel adRequestParcel = (AdRequestParcel) obj;
        // Bundles go through k51.o and other references through ObjectUtil.equal; contentInfo is
        // deliberately absent from this chain.
        if (this.adType != adRequestParcel.adType || this.timestamp != adRequestParcel.timestamp || !k51.o(this.extras, adRequestParcel.extras) || this.contentMode != adRequestParcel.contentMode || !ObjectUtil.equal(this.keywords, adRequestParcel.keywords) || this.testRequest != adRequestParcel.testRequest || this.adCount != adRequestParcel.adCount || this.nonPersonalized != adRequestParcel.nonPersonalized || !ObjectUtil.equal(this.contentUrl, adRequestParcel.contentUrl) || !ObjectUtil.equal(this.adSize, adRequestParcel.adSize) || !ObjectUtil.equal(this.location, adRequestParcel.location) || !ObjectUtil.equal(this.pageUrl, adRequestParcel.pageUrl) || !k51.o(this.customTargeting, adRequestParcel.customTargeting) || !k51.o(this.mediationExtras, adRequestParcel.mediationExtras) || !ObjectUtil.equal(this.adapters, adRequestParcel.adapters) || !ObjectUtil.equal(this.publisherId, adRequestParcel.publisherId) || !ObjectUtil.equal(this.adUnitId, adRequestParcel.adUnitId) || this.useMediation != adRequestParcel.useMediation || this.requestCode != adRequestParcel.requestCode || !ObjectUtil.equal(this.appId, adRequestParcel.appId) || !ObjectUtil.equal(this.testDeviceIds, adRequestParcel.testDeviceIds) || this.sdkVersion != adRequestParcel.sdkVersion || !ObjectUtil.equal(this.tag, adRequestParcel.tag)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hashes the same fields that equals compares, again leaving out contentInfo.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.adType), Long.valueOf(this.timestamp), this.extras, Integer.valueOf(this.contentMode), this.keywords, Boolean.valueOf(this.testRequest), Integer.valueOf(this.adCount), Boolean.valueOf(this.nonPersonalized), this.contentUrl, this.adSize, this.location, this.pageUrl, this.customTargeting, this.mediationExtras, this.adapters, this.publisherId, this.adUnitId, Boolean.valueOf(this.useMediation), Integer.valueOf(this.requestCode), this.appId, this.testDeviceIds, Integer.valueOf(this.sdkVersion), this.tag});
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        // The returned start position must be handed to n0_2.l after the last field.
        int start = com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.k(parcel, 20293);
        // Primitive fields are announced with their id and byte size (4 for int, 8 for long)
        // before the raw value is written.
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 1, 4);
        parcel.writeInt(this.adType);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 2, 8);
        parcel.writeLong(this.timestamp);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.a(parcel, 3, this.extras);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 4, 4);
        parcel.writeInt(this.contentMode);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.h(parcel, 5, this.keywords);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 6, 4);
        // Booleans travel as the int 1 or 0.
        parcel.writeInt(this.testRequest ? 1 : 0);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 7, 4);
        parcel.writeInt(this.adCount);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 8, 4);
        parcel.writeInt(this.nonPersonalized ? 1 : 0);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.f(parcel, 9, this.contentUrl);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.e(parcel, 10, this.adSize, flags);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.e(parcel, 11, this.location, flags);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.f(parcel, 12, this.pageUrl);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.a(parcel, 13, this.customTargeting);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.a(parcel, 14, this.mediationExtras);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.h(parcel, 15, this.adapters);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.f(parcel, 16, this.publisherId);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.f(parcel, 17, this.adUnitId);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 18, 4);
        parcel.writeInt(this.useMediation ? 1 : 0);
        // contentInfo is written as id 19 even though equals ignores it.
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.e(parcel, 19, this.contentInfo, flags);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 20, 4);
        parcel.writeInt(this.requestCode);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.f(parcel, 21, this.appId);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.h(parcel, 22, this.testDeviceIds);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.m(parcel, 23, 4);
        parcel.writeInt(this.sdkVersion);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.f(parcel, 24, this.tag);
        com.google.android.gms.internal.mlkit_vision_subject_segmentation.n0_2.l(parcel, start);
    }
}
