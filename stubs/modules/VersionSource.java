package modules;

import android.content.Context;

/**
 * Stand-in for com.google.android.gms.dynamite.DynamiteModule.VersionPolicy.IVersions: the
 * versions of a module bundled with the app and installed on the device.
 */
public interface VersionSource {
    int getLocalVersion(Context context, String moduleId);

    int getRemoteVersion(Context context, String moduleId, boolean forceStaging);
}
