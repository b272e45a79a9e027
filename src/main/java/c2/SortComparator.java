/*
 * Comparator over plain Objects whose meaning switches on kind, so one class sorts both file lists
 * and point-distance pairs, always in ascending order.
 */
package c2;

import java.util.Comparator;

import app.filebrowser.ExtendedFile;

/**
 * Orders lists by the given kind. 9: files by name, ignoring case (StorageUtils.filterMediaItems).
 * 16: {index, distance} pairs by distance, nearest first (EditableLayer.findNearestPoint).
 */
public final class SortComparator implements Comparator<Object> {

	public final int kind;

	public SortComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public int compare(Object o1, Object o2) {
		switch (kind) {
			case 16:
				// Each element must be an Object[] with a Float at index 1; a null there fails on
				// unboxing.
				return Float.compare((Float) ((Object[]) o1)[1], (Float) ((Object[]) o2)[1]);
			case 9:
			default:
				return ((ExtendedFile) o1).getName().compareToIgnoreCase(((ExtendedFile) o2).getName());
		}
	}
}
