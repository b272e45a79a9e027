/*
 * Gives an AddLayerListener subclass a fixed reference to its Develop screen.
 */
package com.elrelia.component.activity;

import listeners.AddLayerListener;

public final class DevelopRef extends AddLayerListener {
	public final Develop develop;

	public DevelopRef(final Develop develop) {
		this.develop = develop;
	}
}
