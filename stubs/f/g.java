package f;

/** Stand-in for AppCompatActivity's context-available listener, which installs its delegate. */
public final class g {
    public final h_2 activity;

    public g(h_2 activity) {
        this.activity = activity;
    }
}
