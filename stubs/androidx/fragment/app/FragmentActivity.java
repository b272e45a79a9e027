package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for androidx.fragment.app.FragmentActivity: the
 * base of the AppCompatActivity stand-in (f.h_2), so the app's activities can be passed where
 * the code names a FragmentActivity. The work is android.app.Activity's.
 */
public class FragmentActivity extends Activity {
}
