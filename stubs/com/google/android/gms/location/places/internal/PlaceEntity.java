package com.google.android.gms.location.places.internal;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for com.google.android.gms.location.places.internal.PlaceEntity (Google Places, not
 * served): a place picked in the place picker; b is its position.
 */
public final class PlaceEntity {
    public final LatLng b;

    public PlaceEntity(LatLng position) {
        this.b = position;
    }
}
