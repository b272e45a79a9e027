package app.recycler;

/** Stand-in for a RecyclerView adapter observer holder: its kind and the dispatcher it serves. */
public class AdapterState {
    public final int kind;
    public Object target;

    public AdapterState(int kind) {
        this.kind = kind;
    }
}
