package app.view;

/**
 * Stand-in for com.google.android.ump.FormError (User Messaging Platform), under the name the code
 * uses: the error a consent form reports, with its code and message.
 */
public final class DecodeResult {
    public final int code;
    public final String message;

    public DecodeResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
