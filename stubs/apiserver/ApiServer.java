/*
 * Replacement for the app's API server, which can't be had here. The JDK's HTTP server answers
 * the app's three requests on this machine from servers.properties beside this file, and serves
 * the flag images in flags/. Start it from the project's root: java stubs/apiserver/ApiServer.java [port]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ApiServer {
    private static final Path DIR = Path.of("stubs", "apiserver");
    private static final Properties data = new Properties();

    public static void main(String[] args) throws IOException {
        try (Reader reader = Files.newBufferedReader(DIR.resolve("servers.properties"))) {
            data.load(reader);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/main_server", exchange -> {
            String id = data.getProperty("main");
            send(exchange, 200, "{\"list_server\":[{" + String.join(",", field("flag", flag(exchange, id)),
                    field("config", config(id)), field("ip", data.getProperty(id + ".ip")),
                    field("show_ads", data.getProperty("show_ads")),
                    field("ads_id_creator", data.getProperty("ads_id_creator")),
                    field("ads_id_block", data.getProperty("ads_id_block"))) + "}]}\n");
        });
        server.createContext("/servers", exchange -> {
            List<String> servers = new ArrayList<>();
            for (String id : data.getProperty("servers").split(",")) {
                servers.add("{" + String.join(",", field("ip", data.getProperty(id + ".ip")),
                        field("flag", flag(exchange, id)), field("config", config(id)),
                        field("country", data.getProperty(id + ".country")),
                        field("country_en", data.getProperty(id + ".country_en"))) + "}");
            }
            send(exchange, 200, "{\"list_server\":[" + String.join(",", servers) + "]}\n");
        });
        server.createContext("/version", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            try {
                int code = Integer.parseInt(query.replaceFirst("^code=", ""));
                send(exchange, 200, code >= Integer.parseInt(data.getProperty("latest_version")) ? "true\n" : "false\n");
            } catch (NumberFormatException e) {
                send(exchange, 400, "no version code\n");
            }
        });
        server.createContext("/flags/", exchange -> {
            Path file = DIR.resolve("flags").resolve(Path.of(exchange.getRequestURI().getPath()).getFileName().toString());
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, "no such flag\n");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            reply(exchange, 200, Files.readAllBytes(file));
        });
        server.start();
        System.out.println("API server replacement on http://127.0.0.1:" + port + "/");
    }

    private static String flag(HttpExchange exchange, String id) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/flags/" + id + ".png";
    }

    private static String config(String id) {
        return String.format(data.getProperty("config"), data.getProperty(id + ".ip"),
                Integer.parseInt(data.getProperty(id + ".port")));
    }

    private static String field(String name, String value) {
        StringBuilder json = new StringBuilder("\"" + name + "\":\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
