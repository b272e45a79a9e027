/*
 * Static forwarder with a private constructor. a passes its arguments unchanged to
 * KeywordView_V2.showKeywords and returns nothing, so the edited values reach the caller only
 * through the c9_2 callback.
 */
package com.google.android.gms.internal.mlkit_vision_subject_segmentation;

import android.content.Context;

import com.elrelia.component.view.KeywordView_V2;

import java.util.List;

/**
 * Opens the keyword dialog (KeywordView_V2.showKeywords) for a title, description and keyword
 * list; the callback gets the edited values when the user saves.
 */
public final class d9_2 {
    private d9_2() {
    }

    public static void a(Context context, String title, String description, List keywords, final c9_2 callback) {
        KeywordView_V2.showKeywords(context, title, description, keywords, callback);
    }
}
