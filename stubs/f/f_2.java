package f;

/** Stand-in for AppCompatActivity's saved-state provider of its delegate; it saves nothing. */
public final class f_2 {
    public final h_2 activity;

    public f_2(h_2 activity) {
        this.activity = activity;
    }
}
