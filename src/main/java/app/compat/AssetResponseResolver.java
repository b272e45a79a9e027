/*
 * Tries to answer qualifying requests from a Play services asset cache before falling back to the
 * parent resolver. A request qualifies when its b field is 0 and its c string matches a pattern
 * read from the client flag store. For such a request, the cache is queried through CacheStore
 * only if Play services passes an availability check. A null cache result is logged, and the
 * request then falls through to the superclass.
 */
package app.compat;

import android.content.Context;

import ads.client.ClientFlags;
import ads.client.ClientRegistry;

import com.google.android.gms.internal.ads.c5_2;
import com.google.android.gms.internal.ads.e5_2;
import com.google.android.gms.internal.ads.k7_2;
import com.google.android.gms.internal.ads.nc_2;
import com.google.android.gms.internal.ads.vo;

import com.elrelia.component.persistence.CacheStore;

import playservices.PlayServicesAvailability;

import java.util.regex.Pattern;

public final class AssetResponseResolver extends k7_2 {
    public final Context context;

    public AssetResponseResolver(Context context2) {
        super(7);
        this.context = context2;
    }

    @Override
    public final c5_2 a(e5_2 e5_22) {
        if (e5_22.b == 0) {
            String str = e5_22.c;
            // The pattern comes from a flag value rather than code. Pattern.matches requires the
            // whole string to match, not just a part of it.
            if (Pattern.matches((String) ClientFlags.INSTANCE.flagStore.getValue(nc_2.H3), str)) {
                vo voVar = ClientRegistry.INSTANCE.clientUtil;
                Context context2 = this.context;
                // Only a result of 0 from checkAvailability lets the cache be queried.
                if (PlayServicesAvailability.INSTANCE.checkAvailability(context2, 13400000) == 0) {
                    c5_2 response = new CacheStore(context2, 2).resolve(e5_22);
                    if (response != null) {
                        DebugLog.log("Got gmscore asset response: ".concat(String.valueOf(str)));
                        return response;
                    }
                    DebugLog.log("Failed to get gmscore asset response: ".concat(String.valueOf(str)));
                }
            }
        }
        // Non-matching requests, unavailable Play services and cache misses all end here, so the
        // parent's behavior is the default.
        return super.a(e5_22);
    }
}
