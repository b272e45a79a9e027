/*
 * Callback object serving two interfaces, with kind deciding what owner is and what a call does.
 * Only onMapLoaded with kind 3 does any work: it gathers every item's coordinates into one bounds
 * and moves the map camera to fit them. Any other kind, and onMove for every kind, throws
 * UnsupportedOperationException.
 */
package com.google.common.cache;

import com.elrelia.component.activity.CachedImageEntry;
import com.elrelia.component.activity.mapview;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.ui.OnTouchImageViewListener;

/**
 * Callback of several screens (merged), picked by kind; owner is the screen it acts for.
 * Kind 3: the map of a mapview has loaded (or its images were placed): the camera moves to show
 * every geotagged image.
 */
public final class s_2 implements GoogleMap.OnMapLoadedCallback, OnTouchImageViewListener {
    public final Object owner;
    public final int kind;

    public s_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onMapLoaded() {
        switch (kind) {
            case 3: {
                mapview map = (mapview) owner;
                // LatLngBounds.Builder cannot build from zero points, so an empty item list
                // returns first. A null fragmentManager leaves nothing to call moveCamera on.
                if (map.items.isEmpty() || map.fragmentManager == null) {
                    return;
                }
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                for (Object item : map.items) {
                    CachedImageEntry entry = (CachedImageEntry) item;
                    bounds.include(new LatLng(entry.latitude, entry.longitude));
                }
                // Keeps 64 pixels of padding on each side. A single item gives bounds of one
                // point, so the camera centres on it.
                map.fragmentManager.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 64));
                return;
            }
            default:
                throw new UnsupportedOperationException("map loaded callback kind " + kind);
        }
    }

    @Override
    public void onMove() {
        throw new UnsupportedOperationException("touch callback kind " + kind);
    }
}
