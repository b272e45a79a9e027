package app.accessibility;

/** Stand-in for the pre-API 26 content info helper of a ViewBridge. */
public class ContentInfoFallback {
    public final Object bridge;

    public ContentInfoFallback(Object bridge) {
        this.bridge = bridge;
    }
}
