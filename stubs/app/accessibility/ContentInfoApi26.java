package app.accessibility;

/** Stand-in for the API 26+ content info helper of a ViewBridge. */
public class ContentInfoApi26 {
    public final Object bridge;

    public ContentInfoApi26(Object bridge) {
        this.bridge = bridge;
    }
}
