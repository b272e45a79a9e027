package com.google.android.gms.ads.nonagon.signalgeneration;

import com.google.android.gms.internal.mlkit_vision_subject_segmentation.hf_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.zzob;

/**
 * Stand-in for a Runnable merged by R8, picked by kind. Kind 6 (ML Kit's log task) hands the event
 * (b, named c) to the logger (a). The six-argument form carries four objects for other kinds.
 */
public final class b_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final int kind;

    public b_2(hf_2 logger, Object event, zzob name, String appId, int kind) {
        this.a = logger;
        this.b = event;
        this.c = name;
        this.d = appId;
        this.kind = kind;
    }

    public b_2(Object a, Object b, Object c, Object d, int kind, boolean marker) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 6:
                ((hf_2) a).log(c, b);
                return;
            default:
                throw new UnsupportedOperationException("runnable kind " + kind);
        }
    }
}
