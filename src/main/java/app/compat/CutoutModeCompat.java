/*
 * Forces the cutout mode override to 0 whenever the i7 client flag is true, and otherwise returns
 * the inherited value.
 */
package app.compat;

import android.content.Context;

import ads.client.ClientFlags;

import com.google.android.gms.internal.ads.nc_2;

public final class CutoutModeCompat extends CutoutCompat {
    @Override
    public final int getCutoutModeOverride(Context context) {
        return ((Boolean) ClientFlags.INSTANCE.flagStore.getValue(nc_2.i7)).booleanValue() ? 0 : super.getCutoutModeOverride(context);
    }
}
