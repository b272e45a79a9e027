/*
 * Runs on a free loopback port that port() gives only after start(), and handle() is synchronized,
 * so requests meet the shared maps one at a time. A wrong code lowers attemptsLeft and closes
 * pairing at zero; a right one maps a fresh bearer token to the device id and keeps its chain. An
 * upload must start at the bytes already held and stay within the announced size, or it gets 416.
 * A complete file moves from its .part name only when its SHA-256 matches; otherwise the item is
 * marked failed. Unlocking needs licenseFull, at least two certificates, and a SHA256withECDSA
 * signature by the leaf over a payload quoting pcId.
 */
package companion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's PC companion (the desktop app that receives "Send to PC"): a small
 * HTTP server on 127.0.0.1 speaking the app's /photomate/v1 protocol. It hands out a pairing
 * challenge (hello), pairs a device that sends the code shown on the PC, opens upload sessions
 * for paired devices, takes ranged PUTs of the files and their sidecars into its folder (checked
 * against the announced SHA-256) and unlocks its full version only for a device that says it holds
 * a licence and signs the unlock with its attested key.
 */
public final class PcCompanionServer {
    public static final int PROTOCOL = 1;
    public static final int RENDER_REVISION = 3;

    public final File folder;
    public final String pairingCode;
    public final String pcId = UUID.randomUUID().toString();
    public final String challenge = UUID.randomUUID().toString();
    public volatile boolean pairingOpen = true;
    public int attemptsLeft = 5;
    /** token → device id */
    public final Map<String, String> tokens = new HashMap<>();
    /** device id → attestation chain (Base64 DER, leaf first), empty when the device sent none */
    public final Map<String, List<String>> chains = new HashMap<>();
    /** Devices this PC has been unlocked for. */
    public final HashSet<String> unlockedDevices = new HashSet<>();
    /** Unlock requests turned down (no licence, no attested key, bad signature). */
    public int unlocksRefused;
    /** licenseFull of the last session request. */
    public volatile Boolean lastLicenseFull;
    private final Map<String, Map<String, Item>> sessions = new HashMap<>();
    private HttpServer server;

    private static final class Item {
        String name;
        long size, sidecarSize;
        String sha256, sidecarSha256;
        long received, sidecarReceived;
        boolean failed;
    }

    public PcCompanionServer(File folder, String pairingCode) {
        this.folder = folder;
        this.pairingCode = pairingCode;
        folder.mkdirs();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/photomate/v1/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                answer(exchange, 500, "{\"error\":\"internal\"}");
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the PC holds under name (a received file or sidecar), or null. */
    public byte[] received(String name) throws IOException {
        File file = new File(folder, name);
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    private synchronized void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/photomate/v1".length());
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && path.equals("/hello")) {
            answer(exchange, 200, "{\"deviceName\":\"Stand-in PC\",\"protocolVersion\":" + PROTOCOL
                    + ",\"protocolVersionMin\":" + PROTOCOL + ",\"renderRevision\":" + RENDER_REVISION
                    + ",\"pairingOpen\":" + pairingOpen + ",\"pairingChallenge\":\"" + challenge + "\"}");
        } else if (method.equals("POST") && path.equals("/pair")) {
            pair(exchange, new JSONObject(body(exchange)));
        } else if (tokens.get(bearer(exchange)) == null) {
            answer(exchange, 401, "{\"error\":\"notPaired\"}");
        } else if (method.equals("POST") && path.equals("/session")) {
            openSession(exchange, tokens.get(bearer(exchange)), new JSONObject(body(exchange)));
        } else if (path.startsWith("/session/")) {
            String[] parts = path.substring("/session/".length()).split("/");
            Map<String, Item> session = sessions.get(URLDecoder.decode(parts[0], "UTF-8"));
            if (session == null) {
                answer(exchange, 404, "{\"error\":\"noSession\"}");
            } else if (method.equals("PUT") && parts.length == 3 && parts[1].equals("item")) {
                upload(exchange, session, URLDecoder.decode(parts[2], "UTF-8"),
                        "part=sidecar".equals(exchange.getRequestURI().getQuery()));
            } else if (method.equals("POST") && parts.length == 2 && parts[1].equals("finish")) {
                body(exchange);
                int accepted = 0, pending = 0, failed = 0;
                for (Item item : session.values()) {
                    if (item.failed) failed++;
                    else if (item.received < item.size || item.sidecarReceived < item.sidecarSize) pending++;
                    else accepted++;
                }
                answer(exchange, 200, "{\"items\":" + accepted + ",\"accepted\":" + accepted
                        + ",\"pending\":" + pending + ",\"failed\":" + failed + "}");
            } else {
                answer(exchange, 404, "{\"error\":\"unknown\"}");
            }
        } else {
            answer(exchange, 404, "{\"error\":\"unknown\"}");
        }
    }

    private void pair(HttpExchange exchange, JSONObject request) throws Exception {
        if (!pairingOpen) {
            answer(exchange, 403, "{\"error\":\"pairingClosed\"}");
            return;
        }
        if (!pairingCode.equals(request.opt("code"))) {
            attemptsLeft--;
            if (attemptsLeft <= 0) {
                pairingOpen = false;
            }
            answer(exchange, 403, "{\"error\":\"wrongCode\",\"attemptsLeft\":" + attemptsLeft + "}");
            return;
        }
        String deviceId = (String) request.opt("deviceId");
        String token = UUID.randomUUID().toString();
        tokens.put(token, deviceId);
        List<String> chain = new ArrayList<>();
        JSONArray certificates = request.optJSONArray("attestationChain");
        for (int i = 0; certificates != null && i < certificates.length(); i++) {
            chain.add(certificates.getString(i));
        }
        chains.put(deviceId, chain);
        answer(exchange, 200, "{\"token\":\"" + token + "\",\"pcId\":\"" + pcId + "\",\"name\":\"Stand-in PC\"}");
    }

    private void openSession(HttpExchange exchange, String deviceId, JSONObject request) throws Exception {
        long protocol = request.getLong("protocolVersion");
        long revision = request.getLong("renderRevision");
        if (protocol != PROTOCOL) {
            answer(exchange, 400, "{\"error\":\"protocolVersion\",\"required\":" + protocol + ",\"supported\":" + PROTOCOL + "}");
            return;
        }
        if (revision > RENDER_REVISION) {
            answer(exchange, 400, "{\"error\":\"renderRevision\",\"required\":" + revision + ",\"supported\":" + RENDER_REVISION + "}");
            return;
        }
        lastLicenseFull = Boolean.TRUE.equals(request.opt("licenseFull"));
        boolean unlocked = unlockedDevices.contains(deviceId);
        JSONObject unlock = request.optJSONObject("unlock");
        if (unlock != null) {
            if (lastLicenseFull && verify(deviceId, (String) unlock.opt("payload"), (String) unlock.opt("signature"))) {
                unlockedDevices.add(deviceId);
                unlocked = true;
            } else {
                unlocksRefused++;
            }
        }
        String sessionId = UUID.randomUUID().toString();
        Map<String, Item> items = new LinkedHashMap<>();
        StringBuilder received = new StringBuilder();
        StringBuilder sidecarReceived = new StringBuilder();
        JSONArray entries = request.getJSONArray("items");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            Item item = new Item();
            item.name = new File((String) entry.opt("name")).getName();
            item.size = entry.getLong("size");
            item.sha256 = (String) entry.opt("sha256");
            if (!entry.isNull("sidecarSize")) {
                item.sidecarSize = entry.getLong("sidecarSize");
                item.sidecarSha256 = (String) entry.opt("sidecarSha256");
            }
            String id = (String) entry.opt("id");
            items.put(id, item);
            received.append(received.length() > 0 ? "," : "").append('"').append(id).append("\":0");
            sidecarReceived.append(sidecarReceived.length() > 0 ? "," : "").append('"').append(id).append("\":0");
        }
        sessions.put(sessionId, items);
        answer(exchange, 200, "{\"sessionId\":\"" + sessionId + "\",\"received\":{" + received
                + "},\"sidecarReceived\":{" + sidecarReceived + "},\"unlocked\":" + unlocked + "}");
    }

    /** The unlock payload must name this PC and be signed by the leaf key of the device's chain. */
    private boolean verify(String deviceId, String payload, String signature) {
        List<String> chain = chains.get(deviceId);
        if (chain == null || chain.size() < 2 || payload == null || signature == null
                || !payload.contains("\"" + pcId + "\"")) {
            return false;
        }
        try {
            X509Certificate leaf = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new java.io.ByteArrayInputStream(Base64.getDecoder().decode(chain.get(0))));
            Signature check = Signature.getInstance("SHA256withECDSA");
            check.initVerify(leaf.getPublicKey());
            check.update(payload.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    private void upload(HttpExchange exchange, Map<String, Item> session, String id, boolean sidecar) throws Exception {
        Item item = session.get(id);
        byte[] data = readAll(exchange.getRequestBody());
        if (item == null) {
            answer(exchange, 404, "{\"error\":\"noItem\"}");
            return;
        }
        long size = sidecar ? item.sidecarSize : item.size;
        long have = sidecar ? item.sidecarReceived : item.received;
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        long start = Long.parseLong(range.substring("bytes ".length(), range.indexOf('-')));
        if (start != have || have + data.length > size) {
            answer(exchange, 416, "{\"received\":" + have + "}");
            return;
        }
        String name = sidecar ? item.name.replaceFirst("\\.[^.]*$", "") + ".xmp" : item.name;
        File part = new File(folder, name + ".part");
        try (RandomAccessFile out = new RandomAccessFile(part, "rw")) {
            out.seek(start);
            out.write(data);
        }
        have += data.length;
        if (sidecar) item.sidecarReceived = have;
        else item.received = have;
        if (have == size) {
            String expected = sidecar ? item.sidecarSha256 : item.sha256;
            if (sha256(Files.readAllBytes(part.toPath())).equals(expected)) {
                File done = new File(folder, name);
                done.delete();
                if (!part.renameTo(done)) throw new IOException("cannot keep " + name);
            } else {
                item.failed = true;
                part.delete();
            }
        }
        answer(exchange, 200, "{\"received\":" + have + "}");
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
