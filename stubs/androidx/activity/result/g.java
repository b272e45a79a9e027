package androidx.activity.result;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for androidx.activity.result.ActivityResultRegistry: request codes to keys (a), keys to
 * request codes (b), launched keys (d), callbacks (e), results waiting for a callback (f, g).
 */
public abstract class g {
    public final HashMap<Integer, String> a = new HashMap<>();
    public final HashMap<String, Integer> b = new HashMap<>();
    public final ArrayList<String> d = new ArrayList<>();
    public final HashMap<String, e_2> e = new HashMap<>();
    public final HashMap<String, Object> f = new HashMap<>();
    public final Bundle g = new Bundle();

    /** dispatchResult: hands the result to the callback of the request code, or keeps it. */
    public final boolean a(int requestCode, int resultCode, Intent data) {
        String key = a.get(requestCode);
        if (key == null) {
            return false;
        }
        b_2 result = new b_2(resultCode, data);
        e_2 holder = e.get(key);
        if (holder != null && holder.a != null && d.remove(key)) {
            // Passes the raw b_2, while AndroidX first converts it with the contract's
            // parseResult.
            holder.a.f(result);
        } else {
            f.remove(key);
            // AndroidX stores one ActivityResult under the key instead.
            g.putParcelable(key, data);
            g.putInt(key + ":code", resultCode);
        }
        return true;
    }
}
