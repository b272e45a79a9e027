/*
 * Stores the three values received through a into the owner of the LocationClickListener that
 * created it, overwriting b, c and a.
 */
package app.ui;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.c9_2;

import java.util.ArrayList;

public class MetadataCallback extends c9_2 {

    public final LocationClickListener parent;

    public MetadataCallback(LocationClickListener locationClickListener) {
        this.parent = locationClickListener;
    }

    /**
     * Only references are stored, so the list stays shared with the caller.
     */
    @Override
    public void a(String title,
                            String description,
                            ArrayList keywords) {
        parent.owner.b = title;
        parent.owner.c = description;
        parent.owner.a = keywords;
    }
}
