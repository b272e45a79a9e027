package androidx.fragment.app;

/**
 * Stand-in for the activity's OnBackPressedCallback: {@code a} is isEnabled, {@code c} the
 * listener told when that changes (a u9.a_2).
 */
public final class c0_2 {
    public final Object activity;
    public boolean a = true;
    public Object c;

    public c0_2(Object activity) {
        this.activity = activity;
    }
}
