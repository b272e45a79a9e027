package e4;

import android.content.Context;

/** Stand-in for the Mobile Ads SDK's internal debug-signal dialog holder: a is its context. */
public final class i_2 {
    public final Context a;

    public i_2(Context context) {
        this.a = context;
    }
}
