package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Stand-in for com.google.android.gms.maps.GoogleMap. No map
 * tiles are loaded: the map's view draws a plain background (grey for road, dark green for
 * satellite) with the markers as dots placed inside the camera's area, and a tap on a dot is
 * reported to the marker click listener.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public final ArrayList<Marker> markers = new ArrayList<>();
    public int mapType = MAP_TYPE_NORMAL;
    public LatLngBounds cameraBounds;
    public OnMarkerClickListener markerClickListener;
    public OnMapLoadedCallback mapLoadedCallback;
    public boolean loaded;
    public MapSurface view;

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        invalidate();
    }

    public void moveCamera(CameraUpdate update) {
        // The update's padding is dropped; drawing uses a fixed 48-pixel margin, unlike the Maps
        // SDK.
        cameraBounds = update.bounds;
        invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        // Jumps at once; the Maps SDK animates the camera to the new area.
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The callback runs once the map's view was laid out (at once if it already was). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    private void invalidate() {
        if (view != null) {
            view.invalidate();
        }
    }

    /** The map's view. */
    public static final class MapSurface extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float downX;
        private float downY;

        public MapSurface(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            map.view = this;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Loaded here means first laid out with a width; the Maps SDK waits until the map has
            // rendered.
            if (!map.loaded && getWidth() > 0) {
                map.loaded = true;
                if (map.mapLoadedCallback != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            map.mapLoadedCallback.onMapLoaded();
                        }
                    });
                }
            }
        }

        private float[] toScreen(LatLng position) {
            LatLngBounds bounds = map.cameraBounds;
            float padding = 48;
            float width = Math.max(1, getWidth() - 2 * padding);
            float height = Math.max(1, getHeight() - 2 * padding);
            if (bounds == null) {
                return new float[]{padding + (float) ((position.longitude + 180) / 360 * width),
                        padding + (float) ((90 - position.latitude) / 180 * height)};
            }
            double spanLng = Math.max(1e-9, bounds.northeast.longitude - bounds.southwest.longitude);
            double spanLat = Math.max(1e-9, bounds.northeast.latitude - bounds.southwest.latitude);
            // Latitude maps linearly, not by the Mercator projection the Maps SDK uses.
            return new float[]{padding + (float) ((position.longitude - bounds.southwest.longitude) / spanLng * width),
                    padding + (float) ((bounds.northeast.latitude - position.latitude) / spanLat * height)};
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(map.mapType == MAP_TYPE_SATELLITE ? Color.rgb(40, 70, 45) : Color.rgb(225, 225, 218));
            paint.setColor(Color.RED);
            for (Marker marker : map.markers) {
                float[] point = toScreen(marker.getPosition());
                canvas.drawCircle(point[0], point[1], 12, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
                Marker nearest = null;
                float best = 48 * 48;
                for (Marker marker : map.markers) {
                    float[] point = toScreen(marker.getPosition());
                    float dx = point[0] - downX;
                    float dy = point[1] - downY;
                    if (dx * dx + dy * dy <= best) {
                        best = dx * dx + dy * dy;
                        nearest = marker;
                    }
                }
                if (nearest != null) {
                    // Its return value is ignored; in the Maps SDK false lets the default centring
                    // and info window follow.
                    map.markerClickListener.onMarkerClick(nearest);
                }
                return true;
            }
            // Every touch is consumed and nothing pans or zooms, unlike the Maps SDK.
            return true;
        }
    }
}
