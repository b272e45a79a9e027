/*
 * Immutable pair of a Develop instance and an integer index, passed around as one object.
 */
package com.elrelia.component.activity;

public final class DevelopHolder
{
	public final int             index;
	public final Develop         develop;

	public DevelopHolder ( Develop develop, int index )
	{
		this.index = index;
		this.develop = develop;
	}
}
