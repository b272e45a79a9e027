/*
 * Abstract callback with one method. The keywords arrive as a raw ArrayList, so their element type
 * is not checked here.
 */
package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import java.util.ArrayList;

/**
 * Receives the edited title, description and keywords when the keyword dialog is saved (the
 * callback of KeywordView_V2.showKeywords).
 */
public abstract class c9_2 {
    public abstract void a(String title, String description, ArrayList keywords);
}
