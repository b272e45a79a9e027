package adcore;

/**
 * Stand-in for com.google.android.gms.ads.AdRequest (Play services ads are not served): the
 * request an ad is loaded with; requestData holds what the loader is given.
 */
public class RequestConfigurationCallback {
    public Object requestData;

    public RequestConfigurationCallback() {
    }

    public RequestConfigurationCallback(Object requestData) {
        this.requestData = requestData;
    }
}
