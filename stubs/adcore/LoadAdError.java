package adcore;

/**
 * Stand-in for com.google.android.gms.ads.LoadAdError: why an ad was not loaded.
 */
public class LoadAdError {
    /** AdRequest.ERROR_CODE_NO_FILL */
    public static final int ERROR_CODE_NO_FILL = 3;

    public final int code;
    public final String message;

    /**
     * Keeps only a code and a message, while Play services' LoadAdError also carries a domain and
     * response info.
     */
    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
