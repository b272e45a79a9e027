package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the vendor's benchmark statistics server that the About screen submits its
 * benchmark to (GET /benchmark/submit.php?deviceId=...&user=...&result=...): a small HTTP server on
 * the loopback address that stores each submitted result with its parameters and answers, on its
 * first line, the id of the stored result.
 */
public final class BenchmarkStatsServer {
    /** The submitted results in order, each its decoded query parameters; its id is its index + 1. */
    public final List<Map<String, String>> results = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/benchmark/submit.php", this::submit);
        server.start();
    }

    /** The address the app's "benchmarkServer" setting takes. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void submit(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> result = new LinkedHashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
            int status = 200;
            String answer;
            if (!"GET".equals(exchange.getRequestMethod()) || result.get("result") == null || result.get("deviceId") == null) {
                status = 400;
                answer = "missing result\n";
            } else {
                results.add(result);
                answer = results.size() + "\n";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }
}
