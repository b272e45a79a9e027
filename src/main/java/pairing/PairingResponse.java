/*
 * Turns the HTTP status and body of a pairing request into one of four outcomes: PAIRED,
 * WRONG_CODE, CLOSED or FAILED. Only PAIRED fills token, pcId and name. code holds the remaining
 * attempts for WRONG_CODE and the HTTP status for FAILED, and is 0 otherwise.
 */
package pairing;

import com.elrelia.component.transfer.PairingResult$Result;
import com.google.android.gms.internal.ads.j2_2;

/**
 * The PC's answer to POST /photomate/v1/pair. On PAIRED it carries the token for later requests,
 * the PC's id and name; on WRONG_CODE, code is the number of attempts the PC still allows.
 */
public final class PairingResponse {
    public final Object result;
    public final int code;
    public final Object token;
    public final Object pcId;
    public final Object name;

    public PairingResponse(PairingResult$Result result, int code, String token, String pcId, String name) {
        this.result = result;
        this.code = code;
        this.token = token;
        this.pcId = pcId;
        this.name = name;
    }

    public static PairingResponse failure(int code, String error) {
        return new PairingResponse(PairingResult$Result.FAILED, code, null, null, null);
    }

    public static PairingResponse parse(int status, String body) {
        String error = j2_2.j(body, "error");
        String token = j2_2.j(body, "token");
        // Success needs all three: status 200, no error field and a token. A 200 without a token
        // falls through to the error cases.
        if (status == 200 && error == null && token != null) {
            return new PairingResponse(PairingResult$Result.PAIRED, 0, token,
                    j2_2.j(body, "pcId"), j2_2.j(body, "name"));
        }
        // Read for every non-success answer, but used only for WRONG_CODE.
        int attemptsLeft = (int) j2_2.i(body, "attemptsLeft");
        if ("wrongCode".equals(error)) {
            return new PairingResponse(PairingResult$Result.WRONG_CODE, attemptsLeft, null, null, null);
        }
        if ("pairingClosed".equals(error)) {
            return new PairingResponse(PairingResult$Result.CLOSED, 0, null, null, null);
        }
        // Any other error, or no error at all, becomes FAILED with the HTTP status as code.
        return failure(status, error);
    }
}
