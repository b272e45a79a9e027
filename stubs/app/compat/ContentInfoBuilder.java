package app.compat;

import android.net.Uri;
import android.os.Bundle;

/** Stand-in for androidx.core.view.ContentInfoCompat.BuilderCompat. */
public interface ContentInfoBuilder {
    ContentInfoCompat build();

    void setContentUri(Uri uri);

    void setFlags(int flags);

    void setExtras(Bundle extras);
}
