package panels;

/** Stand-in for a Material overlay transition: its listener, the overlay and the container. */
public class OverlayTransition {
    public Object listener;
    public Object overlay;
    public Object container;
}
