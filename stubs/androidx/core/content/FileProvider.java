package androidx.core.content;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for androidx.core.content.FileProvider (AndroidX core is not served): only the uri
 * mapping the app calls, {@code d(context, file)} = getUriForFile(context,
 * "com.photomatefileprovider", file). Like FileProvider's path strategy, the file is named
 * relative to the most specific known root (files, cache, external files, external storage,
 * device root) as content://authority/root-name/relative-path.
 */
public class FileProvider {

    public static final String AUTHORITY = "com.photomatefileprovider";

    public static Uri d(Context context, File file) {
        return getUriForFile(context, AUTHORITY, file);
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }

        String[] names = { "files", "cache", "external_files", "external", "root" };
        File[] roots = { context.getFilesDir(), context.getCacheDir(), context.getExternalFilesDir(null),
                Environment.getExternalStorageDirectory(), new File("/") };

        String bestName = null;
        String bestRoot = null;
        for (int i = 0; i < roots.length; i++) {
            if (roots[i] == null) {
                continue;
            }
            String rootPath;
            try {
                rootPath = roots[i].getCanonicalPath();
            } catch (IOException e) {
                continue;
            }
            boolean inside = rootPath.equals("/") || path.equals(rootPath) || path.startsWith(rootPath + "/");
            if (inside && (bestRoot == null || rootPath.length() > bestRoot.length())) {
                bestName = names[i];
                bestRoot = rootPath;
            }
        }

        String relative = bestRoot.equals("/") ? path.substring(1)
                : path.length() > bestRoot.length() ? path.substring(bestRoot.length() + 1) : "";
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(bestName) + '/' + Uri.encode(relative, "/")).build();
    }
}
