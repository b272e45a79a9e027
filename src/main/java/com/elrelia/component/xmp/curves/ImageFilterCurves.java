/*
 * Converts per-channel control points into five sampled tone curves. Each Spline slot is built
 * from a ControlPoint row, or becomes a straight line from (0,1) to (1,0) when that row is absent.
 * getCurves then samples every slot into Spline.MAX_VALUE floats.
 */
package com.elrelia.component.xmp.curves;

public class ImageFilterCurves extends ImageFilter {
	final static private String LOGTAG = "ImageFilterCurves";
	/** splines are edited by control points */
	private Spline[] mSplines = new Spline[5];

	public ImageFilterCurves(ControlPoint[][] controlPoints) {
		mName = "Curves";
		reset(controlPoints);
	}

	/**
	 * Builds a throwaway filter from the points and returns its five sampled curves.
	 */
	public static float[][] getRGBFromPoints(ControlPoint[][] controlPoints,
			boolean smooth) {
		ImageFilterCurves icurves = new ImageFilterCurves(controlPoints);
		return icurves.getCurves(smooth);
	}

	@Override
	public ImageFilter clone() throws CloneNotSupportedException {
		ImageFilterCurves copy = (ImageFilterCurves) super.clone();
		// The copy gets its own array, filled through setSpline with new Spline objects built from
		// this filter's splines.
		copy.mSplines = new Spline[mSplines.length];

		for (int i = 0; i < mSplines.length; ++i) {
			if (mSplines[i] != null)
				copy.setSpline(mSplines[i], i);
		}
		return copy;
	}

	/**
	 * Returns five arrays in slot order 0 to 4, each Spline.MAX_VALUE long.
	 */
	public float[][] getCurves(boolean smooth) {
		float[][] curves;
		curves = new float[5][];
		int i = 0;
		curves[i] = new float[Spline.MAX_VALUE];
		populateArray(curves[i++], 0, smooth);
		curves[i] = new float[Spline.MAX_VALUE];
		populateArray(curves[i++], 1, smooth);
		curves[i] = new float[Spline.MAX_VALUE];
		populateArray(curves[i++], 2, smooth);
		curves[i] = new float[Spline.MAX_VALUE];
		populateArray(curves[i++], 3, smooth);
		curves[i] = new float[Spline.MAX_VALUE];
		populateArray(curves[i++], 4, smooth);
		return curves;
	}

	public Spline getSpline(int index) {
		return mSplines[index];
	}

	@Override
	public boolean isNil() {
		// All five splines are checked, so a changed saturation curve alone does not count
		// as nil.
		for (int i = 0; i < mSplines.length; ++i) {
			if (mSplines[i] == null)
				continue;
			if (mSplines[i].isOriginal() != true)
				return false;

		}
		return true;
	}

	/**
	 * A null slot leaves the array as passed, which is all zeros for a new array. Otherwise
	 * exactly Spline.MAX_VALUE values are copied from the applied curve.
	 */
	public void populateArray(float[] array, int index, boolean smooth) {
		if (mSplines[index] == null) {
			return;
		}
		float[] floats = mSplines[index].getAppliedCurve(smooth);
		System.arraycopy(floats, 0, array, 0, Spline.MAX_VALUE);
	}

	public void reset(ControlPoint[][] controlPoints) {

		// Replaces all five splines on every call. A row is used only if it exists and is not
		// null, so a short or null controlPoints array gives default lines for the remaining
		// slots.
		for (int i = 0; i < 5; ++i) {
			mSplines[i] = new Spline();
			if (controlPoints != null
					&& (controlPoints.length > i && controlPoints[i] != null)) {
				for (int j = 0; j < controlPoints[i].length; j++)
					mSplines[i].addPoint(controlPoints[i][j]);
			} else {
				mSplines[i].addPoint(0f, 1f);
				mSplines[i].addPoint(1f, 0f);
			}
		}
	}

	@Override
	public boolean same(ImageFilter imageFilter) {
		if (!super.same(imageFilter)) {
			return false;
		}

		ImageFilterCurves filter = (ImageFilterCurves) imageFilter;
		// After super.same, compares the spline references in slots 0 to 3.
		for (int i = 0; i < 4; ++i) {
			if (mSplines[i] != filter.mSplines[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stores a new Spline built from the argument rather than the argument itself.
	 */
	public void setSpline(Spline spline, int channel) {
		mSplines[channel] = new Spline(spline);

	}

}
