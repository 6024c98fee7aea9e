/*
 * Stand-in for the app's own server, JDK only: it answers get_settings.php, get_db_codes_new.php,
 * get_countries.php, get_contact.php and get_permission.php from the files of a data folder
 * (stubs/data). The app reaches it through the JVM's proxy settings (http.proxyHost and
 * http.proxyPort), so the server URLs in the app stay as they are.
 * Alone: java stubs/stubserver/StubServer.java [port] [data folder]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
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
import java.util.Properties;
import java.util.StringJoiner;

public class StubServer {
    private final HttpServer server;
    private final Path data;

    public StubServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = exchange.getRequestURI().getPath();
        String json;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "get_settings.php":
                json = settings(form.get("key"));
                break;
            case "get_db_codes_new.php":
                json = codes(Integer.parseInt(form.get("l_from")), Integer.parseInt(form.get("l_to")));
                break;
            case "get_countries.php":
                json = countries();
                break;
            case "get_contact.php":
                json = names(form.getOrDefault("phone", ""));
                break;
            case "get_permission.php":
                json = String.format("{\"success\":%d}", form.getOrDefault("imei", "").isEmpty() ? 0 : 1);
                break;
            default:
                json = null;
        }
        byte[] body = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String settings(String key) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(data.resolve("settings.properties"))) {
            properties.load(reader);
        }
        return String.format("{\"key\":%s,\"value\":%s}", quote(key), quote(properties.getProperty(String.valueOf(key))));
    }

    /** A slice of the codes, from the row l_from, at most l_to rows, with all operators and regions. */
    private String codes(int from, int count) throws IOException {
        List<String[]> codes = rows("codes.tsv");
        StringJoiner slice = new StringJoiner(",", "[", "]");
        for (String[] c : codes.subList(Math.min(from, codes.size()), Math.min(from + count, codes.size())))
            slice.add(String.format("{\"code\":%s,\"interval_from\":%s,\"interval_to\":%s,\"operator_id\":%s,\"region_id\":%s}",
                    c[0], c[1], c[2], c[3], c[4]));
        return String.format("{\"codes\":%s,\"count\":%d,\"operators\":%s,\"regions\":%s}",
                slice, codes.size(), named("operators.tsv", "operator"), named("regions.tsv", "region"));
    }

    private String named(String file, String field) throws IOException {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] r : rows(file))
            list.add(String.format("{\"id\":%s,\"%s\":%s}", r[0], field, quote(r[1])));
        return list.toString();
    }

    private String countries() throws IOException {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] c : rows("countries.tsv"))
            list.add(String.format("{\"code\":%s,\"name_ru\":%s,\"name_en\":%s,\"iso\":%s,\"num_length\":%s}",
                    c[0], quote(c[1]), quote(c[2]), quote(c[3]), c[4]));
        return list.toString();
    }

    /** The names stored for the phone, compared by its digits. */
    private String names(String phone) throws IOException {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] n : rows("names.tsv"))
            if (n[0].replaceAll("[^0-9]", "").equals(phone.replaceAll("[^0-9]", "")))
                list.add(String.format("{\"name\":%s,\"provider\":%s,\"type\":%s}", quote(n[1]), quote(n[2]), n[3]));
        return list.toString();
    }

    private List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8))
            if (!line.isEmpty())
                rows.add(line.split("\t"));
        return rows;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String quote(String value) {
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                Paths.get(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("stub server on 127.0.0.1:" + server.getPort());
    }
}
