package e4;

import android.content.Context;

/**
 * Stand-in for the Mobile Ads SDK's internal debug-gesture handler (Play services ads are not
 * served): a is its context; b() opens the SDK's debug menu, which there is none of here, as the
 * ads show nothing.
 */
public final class g {
    public final Context a;

    public g(Context context) {
        this.a = context;
    }

    public final void b() {
    }
}
