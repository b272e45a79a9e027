/*
 * Abstract callback. points holds twice as many values as there are points, with each x before its
 * y.
 */
package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

/**
 * Receives a finished brush stroke: the points as x,y pairs normalised to the image, and the
 * brush size as a fraction of the image diagonal.
 */
public abstract class s9_2 {
    public abstract void a(float[] points, float size);
}
