package androidx.activity.result;

import android.content.Intent;

/** Stand-in for androidx.activity.result.ActivityResult: result code (a) and data (b). */
public final class b_2 {
    public final int a;
    public final Intent b;

    public b_2(int resultCode, Intent data) {
        this.a = resultCode;
        this.b = data;
    }
}
