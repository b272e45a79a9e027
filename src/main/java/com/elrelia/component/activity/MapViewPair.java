package com.elrelia.component.activity;

/**
 * Pairs a map view with a launcher.
 */
public final class MapViewPair  {
	public final mapview view;

	public final androidx.activity.d_2 launcher;

	public MapViewPair(final mapview view, final androidx.activity.d_2 launcher) {
		this.view = view;
		this.launcher = launcher;
	}
}
