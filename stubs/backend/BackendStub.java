// Stand-in for the widget's backend (a server that can't be had here): a small HTTP server on
// loopback answering the app's three calls from a readings file, read anew for each request.
// Lines of the file: "version,<latest version>" and "<device_id>,<location>,<age_s>,<temp>", the
// temperature empty when the sensor gave none; lines starting with '#' are comments.
// By hand: java -cp target/classes backend.BackendStub stubs/backend/readings.csv 8080
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BackendStub {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
        System.out.println("Backend on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the port (0: any free one); stop() ends it. */
    public static HttpServer start(Path readings, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, readings));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path readings) throws IOException {
        String version = "";
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(readings, StandardCharsets.UTF_8)) {
            String[] cells = line.split(",", -1);
            if (line.startsWith("version,")) {
                version = cells[1];
            } else if (cells.length == 4 && !line.startsWith("#")) {
                rows.add(cells);
            }
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        long now = System.currentTimeMillis() / 1000L;
        String body = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/teplota/api.php":
                String[] newest = null;
                for (String[] row : rows) {
                    if (newest == null || Long.parseLong(row[2]) < Long.parseLong(newest[2])) newest = row;
                }
                if (newest != null) {
                    body = "{\"temperature\":" + number(newest[3]) + ",\"age_s\":" + newest[2]
                            + ",\"device_id\":" + string(newest[0]) + ",\"location\":" + string(newest[1]) + "}";
                }
                break;
            case "/devices/api.php":
                if (!"history".equals(query.get("action"))) break;
                long maxAge = Long.parseLong(query.get("days")) * 86400L;
                int max = Integer.parseInt(query.get("max"));
                StringBuilder history = new StringBuilder();
                for (String[] row : rows) {
                    if (max > 0 && row[0].equals(query.get("id")) && Long.parseLong(row[2]) <= maxAge) {
                        max--;
                        history.append(history.length() == 0 ? "" : ",").append("{\"t\":")
                                .append(now - Long.parseLong(row[2])).append(",\"temp\":").append(number(row[3])).append("}");
                    }
                }
                body = "{\"rows\":[" + history + "]}";
                break;
            case "/download/latest.php":
                body = "{\"version\":" + string(version) + "}";
                break;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String number(String cell) {
        return cell.isEmpty() ? "null" : cell;
    }

    private static String string(String cell) {
        return "\"" + cell.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
