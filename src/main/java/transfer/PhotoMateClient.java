/*
 * Talks HTTP to one host and port under the photomate v1 paths: a hello request for server info,
 * pairing that yields a bearer token, creating a session, ranged PUT uploads of item bytes, and
 * finishing the session. Every request is built by openConnection2, sends its body through
 * writeBody and reads its reply through readBody. Each connection is disconnected in a finally
 * block once its reply is read. Authorized calls carry a token only after pair succeeds and stores
 * it in authToken. A second constructor reuses the same three fields to hold a log tag, a level
 * and a prefix.
 */
package transfer;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.internal.ads.c0_2;
import com.google.android.gms.internal.ads.j2_2;
import com.google.android.gms.internal.ads.n11;
import com.elrelia.component.transfer.PairingResult$Result;
import com.elrelia.component.transfer.TransferClient$TransferRefusedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import holder.ValueHolder;
import pairing.PairingResponse;
import app.core.ClipboardManager2;

public final class PhotoMateClient {
    /**
     * openConnection2 uses this as the URL host. The logging constructor stores the tag here
     * instead.
     */
    public final String host;
    public final int port;
    /**
     * This is null until pair returns PAIRED, and openConnection2 adds no Authorization header
     * while it is null. The logging constructor stores its prefix here.
     */
    public String authToken;

    public PhotoMateClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Letters, digits, '-', '_' and '.' pass through unchanged, and every other char is escaped.
     * Escapes use the UTF-16 code unit value rather than UTF-8 bytes.
     */
    public static String urlEncode(String value) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.') {
                out.append(c);
            } else {
                // A space becomes %20. A char above 0xFF prints more than two hex digits, because
                // %02X only sets a minimum width.
                out.append('%').append(String.format("%02X", (int) c));
            }
        }
        return out.toString();
    }

    public c0_2 finishSession(String sessionId) throws IOException {
        HttpURLConnection connection = openConnection2("POST", "/photomate/v1/session/" + urlEncode(sessionId) + "/finish", true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        writeBody(connection, "{}");

        c0_2 result;
        try {
            String response = readBody(connection);

            // -1 means no item count could be read. run then falls back to its own item count.
            int itemCount = -1;
            int idx = response.indexOf("\"items\"");
            if (idx >= 0) {
                int colon = response.indexOf(':', idx);
                if (colon >= 0) {
                    int start = colon + 1;
                    // The number is read by hand: spaces after the colon are skipped, then digits
                    // and '-' are collected. For example, "items": 12, gives 12, while an absent
                    // key or a non-numeric value leaves -1.
                    while (start < response.length() && response.charAt(start) == ' ') {
                        start++;
                    }
                    int end = start;
                    while (end < response.length() && (Character.isDigit(response.charAt(end)) || response.charAt(end) == '-')) {
                        end++;
                    }
                    if (end != start) {
                        try {
                            itemCount = Integer.parseInt(response.substring(start, end));
                        } catch (NumberFormatException ignored) {
                            // keep -1
                        }
                    }
                }
            }
            j2_2.i(response, "accepted");
            j2_2.i(response, "pending");
            int failed = (int) j2_2.i(response, "failed");
            result = new c0_2();
            result.a = itemCount;
            result.b = failed;
        } finally {
            connection.disconnect();
        }
        return result;
    }

    // Log tag constructor: builds a "[a,b] " prefix and picks the lowest level that is loggable for the tag.
    public PhotoMateClient(String category, String... names) {
        String prefix;
        if (names.length == 0) {
            prefix = "";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append('[');

            for (int i = 0; i < names.length; ++i) {
                String name = names[i];
                if (sb.length() > 1) {
                    sb.append(",");
                }

                sb.append(name);
            }

            sb.append("] ");
            prefix = sb.toString();
        }
        authToken = prefix;
        // Levels 2 to 7 are tried from the lowest, and the first loggable one is kept. If none is
        // loggable, the loop leaves 8 in port.
        int i = 2;
        this.host = category;
        // 23 characters is the longest tag accepted. A longer tag throws before port is assigned.
        if (category.length() <= 23) {
            while (i <= 7) {
                if (Log.isLoggable(this.host, i)) {
                    break;
                }
                ++i;
            }
            this.port = i;
        } else {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum", this.host, 23));
        }
    }

    /**
     * Opens a connection to the host. The bearer token is added when auth is
     * requested and a token is known.
     */
    public final HttpURLConnection openConnection2(String method, String path, boolean auth) throws IOException {
        URL url = new URL("http", this.host, this.port, path);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        // A connect attempt gives up after 8 s, and each read gives up after 30 s.
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);

        if (auth && authToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + authToken);
        }
        return connection;
    }

    public DiscoveredPeer getServerInfo() throws IOException {
        HttpURLConnection connection = openConnection2("GET", "/photomate/v1/hello", false);

        try {
            String response = readBody(connection);

            String deviceName = j2_2.j(response, "deviceName");
            int protocolVersion = (int) j2_2.i(response, "protocolVersion");
            int protocolVersionMin = (int) j2_2.i(response, "protocolVersionMin");
            j2_2.i(response, "renderRevision");

            // A missing or non-positive protocolVersion makes the result null. The device name
            // falls back to the host, and the minimum version falls back to protocolVersion.
            DiscoveredPeer n = protocolVersion > 0
                    ? new DiscoveredPeer(this.host, this.port, deviceName != null ? deviceName : this.host, protocolVersion,
                    protocolVersionMin > 0 ? protocolVersionMin : protocolVersion,
                    response.contains("\"pairingOpen\":true"), j2_2.j(response, "pairingChallenge"))
                    : null;

            return n;
        } finally {
            connection.disconnect();
        }
    }

    public ValueHolder createSession(n11 request) throws IOException {
        HttpURLConnection connection = openConnection2("POST", "/photomate/v1/session", true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        ArrayList<TransferItem> items = (ArrayList<TransferItem>) request.d;

        StringBuilder json = new StringBuilder();
        // The JSON is built by hand, and protocolVersion is always sent as 1. String values go
        // through n11.a, while numbers and booleans are appended directly.
        json.append("{\"protocolVersion\":").append(1).append(",\"renderRevision\":")
                .append(request.a).append(",\"licenseFull\":").append(request.b)
                .append(",\"deviceName\":").append(n11.a((String) request.c));

        UnlockToken unlock = (UnlockToken) request.e;
        if (unlock != null) {
            json.append(",\"unlock\":").append("{\"payload\":").append(n11.a(unlock.payload)).append(",\"signature\":").append(n11.a(unlock.signature)).append("}");
        }
        json.append(",\"items\":[");

        for (int i = 0; i < items.size(); i++) {
            TransferItem item = (TransferItem) items.get(i);
            if (i > 0) {
                json.append(',');
            }

            json.append("{\"id\":").append(n11.a(item.id))
                    .append(",\"name\":").append(n11.a(item.name))
                    .append(",\"size\":").append(item.size)
                    .append(",\"sha256\":").append(n11.a(item.sha256));

            // The sidecar fields are sent only when there is a hash and a positive size, the same
            // test run uses to decide whether to upload a sidecar.
            if (item.sidecarSha256 != null && item.sidecarSize > 0L) {
                json.append(",\"sidecarSize\":").append(item.sidecarSize).append(",\"sidecarSha256\":")
                        .append(n11.a(item.sidecarSha256));
            }
            json.append('}');
        }

        json.append("]}");
        writeBody(connection, json.toString());

        try {
            int status = connection.getResponseCode();
            String responseBody = readBody(connection);

            return ValueHolder.fromResponse(status, responseBody);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends the pairing code; on success the returned token is kept for
     * later authorized requests.
     */
    public PairingResponse pair(String code, String deviceId,
                             ClipboardManager2 attestationChain) throws IOException {
        HttpURLConnection connection = openConnection2("POST", "/photomate/v1/pair", false);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

        StringBuilder json = new StringBuilder();
        json.append("{\"code\":").append(n11.a(code))
                .append(",\"deviceName\":").append(n11.a(Build.MODEL))
                .append(",\"deviceId\":").append(n11.a(deviceId));
        if (attestationChain.isAttested()) {
            // The chain text is appended as is, not passed through n11.a like the other values,
            // and it is included only when isAttested is true.
            json.append(",\"attestationChain\":").append(attestationChain.listToString());
        }
        json.append('}');

        writeBody(connection, json.toString());
        try {
            PairingResponse n = PairingResponse.parse(connection.getResponseCode(), readBody(connection));

            // The token is replaced only on PAIRED, so any other pairing result leaves a previous
            // token in place.
            if (n.result == PairingResult$Result.PAIRED) {
                authToken = (String) n.token;
            }
            return n;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Sends one ranged PUT. Returns the number of bytes the server reports
     * having received.
     */
    public long uploadItemBytes(String sessionId, String itemId, boolean sidecar, byte[] bytes, int length, long offset, long itemSize) throws IOException {
        StringBuilder path = new StringBuilder();
        path.append("/photomate/v1/session/").append(urlEncode(sessionId)).append("/item/").append(urlEncode(itemId));
        if (sidecar) {
            path.append("?part=sidecar");
        }

        HttpURLConnection connection = openConnection2("PUT", path.toString(), true);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        // The range end is inclusive. For example, offset 0 with length 1048576 and size 3000000
        // sends "bytes 0-1048575/3000000".
        connection.setRequestProperty("Content-Range", "bytes " + offset + "-" + (offset + length - 1L) + "/" + itemSize);
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(length);

        OutputStream out = connection.getOutputStream();
        out.write(bytes, 0, length);
        out.flush();
        out.close();

        try {
            int status = connection.getResponseCode();
            String response = readBody(connection);

            // 416 is treated like 200, so its reported "received" value is returned to the caller.
            // Any other status throws with the server's error text, or with "internal" when the
            // reply has none.
            if (status != 200 && status != 416) {
                String error = j2_2.j(response, "error");
                throw new TransferClient$TransferRefusedException(status, error != null ? error : "internal");
            }

            return j2_2.i(response, "received");
        } finally {
            connection.disconnect();
        }
    }

    public static String readBody(HttpURLConnection connection) throws IOException {
        InputStream stream;
        try {
            stream = connection.getInputStream();
        } catch (IOException e) {
            // HttpURLConnection throws here for error statuses, so the error stream is read
            // instead. The original exception is rethrown only if there is no error stream.
            stream = connection.getErrorStream();

            if (stream == null) {
                throw e;
            }
        }

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int read;
            while ((read = stream.read(data)) != -1) {
                buffer.write(data, 0, read);
            }

            // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across
            // 4 KiB reads still decodes correctly.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            stream.close();
        }
    }

    public static void writeBody(HttpURLConnection connection, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        connection.setDoOutput(true);
        // The length comes from the UTF-8 byte count, not the string length. It must be set before
        // getOutputStream is called.
        connection.setFixedLengthStreamingMode(bytes.length);

        OutputStream out = connection.getOutputStream();
        out.write(bytes);
        out.flush();
        out.close();
    }
}
