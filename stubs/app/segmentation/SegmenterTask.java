package app.segmentation;

import com.google.android.gms.internal.ads.s8_2;
import com.google.android.gms.internal.mlkit_vision_subject_segmentation.hf_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for ML Kit's subject segmenter task: users (refCount), remote segmenter, logger. */
public class SegmenterTask {
    public final AtomicInteger refCount = new AtomicInteger();
    public final AtomicBoolean initialized = new AtomicBoolean();
    public s8_2 segmenter;
    public boolean released;
    public hf_2 logger;
}
