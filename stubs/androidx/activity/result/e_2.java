package androidx.activity.result;

/** Stand-in for ActivityResultRegistry.CallbackAndContract: the callback (a) and its contract (b). */
public final class e_2 {
    public final c_2 a;
    public final Object b;

    public e_2(c_2 callback, Object contract) {
        this.a = callback;
        this.b = contract;
    }
}
