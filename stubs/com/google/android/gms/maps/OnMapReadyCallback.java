package com.google.android.gms.maps;

/**
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Play services maps are not
 * served): told when the map of a SupportMapFragment can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
