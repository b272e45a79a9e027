package modules;

import android.content.Context;

import com.google.android.gms.internal.ads.bs;

/**
 * Stand-in for com.google.android.gms.dynamite.DynamiteModule.VersionPolicy: picks the local or the
 * remote copy of a module from their versions.
 */
public interface VersionPolicy {
    bs compareVersions(Context context, String moduleId, VersionSource versions);
}
