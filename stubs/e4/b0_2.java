package e4;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Mobile Ads SDK's internal intent utility: n opens a uri, m starts an intent;
 * both hand on to Context.startActivity.
 */
public final class b0_2 {
    public static void n(Context context, Uri uri) {
        m(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    public static void m(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
