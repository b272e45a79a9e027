package com.elrelia.component.activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

import dialog.DialogBuilder;

/**
 * Pairs a map view with a launcher: once the map is ready it is kept in the view, marker taps are
 * listened to, and the launcher runs (it starts loading the geotagged images). A marker stands
 * for the images taken at its position: one opens in QuickView, several are offered in a list.
 */
public final class MapViewPair implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
	public final mapview view;

	public final androidx.activity.d_2 launcher;

	public MapViewPair(final mapview view, final androidx.activity.d_2 launcher) {
		this.view = view;
		this.launcher = launcher;
	}

	@Override
	public void onMapReady(final GoogleMap map) {
		view.fragmentManager = map;
		map.setOnMarkerClickListener(this);
		launcher.run();
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		final ArrayList<CachedImageEntry> images = (ArrayList<CachedImageEntry>) marker.getTag();
		if (images == null || images.isEmpty()) {
			return false;
		}
		if (images.size() == 1) {
			view.openQuickView(images.get(0));
			return true;
		}
		final CharSequence[] names = new CharSequence[images.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = images.get(i).file.getName();
		}
		final DialogBuilder builder = new DialogBuilder(view.mapActivity);
		builder.setItems(names, new ClickDispatcher(view, 15, images));
		builder.show();
		return true;
	}
}
