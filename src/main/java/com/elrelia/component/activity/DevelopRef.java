package com.elrelia.component.activity;

import callback.Callback;

/**
 * Holds a Develop instance for a Callback.
 */
public final class DevelopRef extends Callback {
	public final Develop develop;

	public DevelopRef(final Develop develop) {
		this.develop = develop;
	}
}
