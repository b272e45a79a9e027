package app.core;

/** Stand-in lock for an overlay's copied crop point: while locked the point is left as it is. */
public class PointGate {
    private volatile boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
