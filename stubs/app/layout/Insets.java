package app.layout;

/** Stand-in for Material's ViewUtils.RelativePadding. */
public class Insets {
    public int start;
    public int top;
    public int end;
    public int bottom;

    public Insets(int start, int top, int end, int bottom) {
        this.start = start;
        this.top = top;
        this.end = end;
        this.bottom = bottom;
    }
}
