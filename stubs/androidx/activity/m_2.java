package androidx.activity;

/** Stand-in for ComponentActivity's report-fully-drawn executor: the runnable still pending (b). */
public class m_2 {
    public Runnable b;
}
