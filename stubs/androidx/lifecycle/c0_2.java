package androidx.lifecycle;

/**
 * Stand-in for androidx.lifecycle.ProcessLifecycleOwner: started (a) and resumed (b) counts, pause
 * sent (c), stop sent (d) and the process lifecycle (f).
 */
public class c0_2 {
    public int a;
    public int b;
    public boolean c = true;
    public boolean d = true;
    public final s_2 f = new s_2();
}
