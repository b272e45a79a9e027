package app.compat;

/** Stand-in for androidx.core.view.WindowInsetsCompat: hands on to the platform WindowInsets. */
public class WindowInsets2 {
    public final WindowInsetsHolder holder;

    public WindowInsets2(android.view.WindowInsets insets) {
        this.holder = new WindowInsetsHolder(insets);
    }
}
