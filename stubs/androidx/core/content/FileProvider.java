package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stand-in for androidx.core.content.FileProvider under the R8 name the code calls: support-v4's
 * FileProvider, which serves the files (the manifest declares it with the roots of
 * res/xml/provider_paths.xml), under the name the code calls; {@code d(context, file)} =
 * getUriForFile(context, "com.photomatefileprovider", file).
 */
public class FileProvider extends android.support.v4.content.FileProvider {

    public static final String AUTHORITY = "com.photomatefileprovider";

    public static Uri d(Context context, File file) {
        return getUriForFile(context, AUTHORITY, file);
    }
}
