package com.google.android.gms.location.places.ui;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.internal.PlaceEntity;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for com.google.android.gms.location.places.ui.PlacePicker (Google Places, not served):
 * reads the place that the picker (action com.google.android.gms.location.places.ui.PICK_PLACE)
 * answered with; here the answer carries the chosen position as the extras "latitude" and
 * "longitude".
 */
public final class PlacePicker {
    private PlacePicker() {
    }

    /** The picked place, or null when the answer holds none. */
    public static PlaceEntity getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra("latitude") || !data.hasExtra("longitude")) {
            return null;
        }
        return new PlaceEntity(new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
    }
}
