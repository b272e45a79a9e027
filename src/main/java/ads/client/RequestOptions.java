/*
 * Mutable holder for ad request settings. Every collection and bundle starts empty, width and
 * height start at -1, and the timeout is fixed at 60000.
 */
package ads.client;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public final class RequestOptions {
    public final HashSet blockedDomains = new HashSet();
    public final HashSet keywords = new HashSet();
    public final Bundle extras = new Bundle();
    public final HashMap properties = new HashMap();
    public final HashSet testDevices = new HashSet();
    public final Bundle networkExtras = new Bundle();
    public final ArrayList excludedAdapters = new ArrayList();
    /**
     * Final and initialized here, so every instance carries 60000.
     */
    public final int timeoutMillis = 60000;
    public Date expiry;
    public boolean enabled;
    public int width = -1;
    public int height = -1;
}
