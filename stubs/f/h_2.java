package f;

import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.appcompat.app.AppCompatActivity: the members
 * the app calls under their shrunk names, handed on to android.app.Activity.
 */
public class h_2 extends androidx.fragment.app.FragmentActivity {
    /** The saved-state registry holder ({@code e.c} is the registry). */
    public final SavedState e = new SavedState();
    public final List<Object> contextAvailableListeners = new ArrayList<>();
    private final OnBackPressedDispatcher backDispatcher = new OnBackPressedDispatcher(this);
    private a0_2 supportActionBar;

    public static final class SavedState {
        public final e4.w_2 c = new e4.w_2();
    }

    /** addOnContextAvailableListener */
    public final void m(Object listener) {
        // Listeners are only collected; unlike ComponentActivity, nothing here ever calls them.
        contextAvailableListeners.add(listener);
    }

    /** getOnBackPressedDispatcher */
    public final OnBackPressedDispatcher n() {
        return backDispatcher;
    }

    /** getSupportActionBar: the window's action bar, or null where the theme has none. */
    public final a0_2 t() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new a0_2(this, getActionBar());
        }
        return supportActionBar;
    }

    private androidx.appcompat.app.AppCompatDelegate delegate;

    /** getDelegate: starts action modes through the framework activity. */
    public androidx.appcompat.app.AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = new androidx.appcompat.app.AppCompatDelegate(this);
        }
        return delegate;
    }
}
