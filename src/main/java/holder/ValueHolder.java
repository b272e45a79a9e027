/*
 * Parses the PC's reply to a session request into a ValueHolder. The first two values are
 * id-to-byte-count maps taken from the "received" and "sidecarReceived" objects of the JSON body.
 * The third is a j2_2 built from the chosen HandshakeAnswer$Result, the sessionId, and the
 * required and supported values. readCounts is a small text scan, not a full JSON parser: it reads
 * one flat object of numeric values.
 */
package holder;

import com.elrelia.component.transfer.HandshakeAnswer$Result;
import com.google.android.gms.internal.ads.j2_2;

import java.util.HashMap;

/**
 * Three values handed back together. For a send-to-PC session: first = bytes the PC already holds
 * per item id, second = the same for the sidecars, third = the j2_2 handshake answer.
 */
public final class ValueHolder {
    public final Object first;
    public final Object second;
    public final Object third;

    public ValueHolder(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /** Reads the PC's answer to POST /photomate/v1/session. */
    public static ValueHolder fromResponse(int status, String body) {
        HashMap<String, Long> received = readCounts(body, "received");
        HashMap<String, Long> sidecarReceived = readCounts(body, "sidecarReceived");
        String error = j2_2.j(body, "error");
        // Narrowed to int, so values beyond the int range wrap around.
        int required = (int) j2_2.i(body, "required");
        int supported = (int) j2_2.i(body, "supported");
        HandshakeAnswer$Result result;
        // The order decides the result. For example, a 401 whose error is "protocolVersion" yields
        // PROTOCOL_VERSION, not NOT_PAIRED, because error codes are tested before the auth
        // statuses. A 200 reply that carries any error is not ACCEPTED.
        if (status == 200 && error == null) {
            result = HandshakeAnswer$Result.ACCEPTED;
        } else if ("protocolVersion".equals(error)) {
            result = HandshakeAnswer$Result.PROTOCOL_VERSION;
        } else if ("renderRevision".equals(error)) {
            result = HandshakeAnswer$Result.RENDER_REVISION;
        } else if (status == 401 || status == 403 || "notPaired".equals(error)) {
            result = HandshakeAnswer$Result.NOT_PAIRED;
        } else {
            result = HandshakeAnswer$Result.FAILED;
        }
        return new ValueHolder(received, sidecarReceived,
                new j2_2(result, j2_2.j(body, "sessionId"), required, supported));
    }

    /** The object under key as id → count, e.g. "received":{"0":1024,"1":0}; empty when absent. */
    private static HashMap<String, Long> readCounts(String json, String key) {
        HashMap<String, Long> counts = new HashMap<>();
        if (json == null) {
            return counts;
        }
        // Looks for the key with its quotes, so "received" does not match inside
        // "sidecarReceived".
        int idx = json.indexOf("\"" + key + "\"");
        if (idx < 0) {
            return counts;
        }
        // Starts after the quoted key (its length plus two quotes). The first '{' found from there
        // is taken as the key's object.
        int open = json.indexOf('{', idx + key.length() + 2);
        // The first '}' after the opening brace ends the scan, so the object is read as flat.
        int close = open < 0 ? -1 : json.indexOf('}', open);
        if (open < 0 || close < 0) {
            return counts;
        }
        // For example, "received":{"0":1024,"1":0} splits into "0":1024 and "1":0, which gives
        // 0→1024 and 1→0. An empty {} yields one empty entry, which has no colon and is skipped.
        for (String entry : json.substring(open + 1, close).split(",")) {
            // The last colon separates id from value, so a colon inside the id stays part of the
            // id.
            int colon = entry.lastIndexOf(':');
            if (colon < 0) {
                continue;
            }
            String id = entry.substring(0, colon).trim();
            // Surrounding quotes are removed. An unquoted id is kept as written.
            if (id.length() >= 2 && id.startsWith("\"") && id.endsWith("\"")) {
                id = id.substring(1, id.length() - 1);
            }
            try {
                // A repeated id keeps its last value, since put overwrites.
                counts.put(id, Long.parseLong(entry.substring(colon + 1).trim()));
            } catch (NumberFormatException ignored) {
                // not a count
            }
        }
        return counts;
    }
}
