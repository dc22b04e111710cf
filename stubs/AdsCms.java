/*
 * Stand-in for the ads CMS, not the real service: a small JDK-only HTTP server for this machine.
 * GET /api/product-list?device_model=..&theme_id=.. answers the catalog line of that theme id
 * (stubs/catalog.txt, read again on each request), with {base} replaced by the address the client
 * used; 404 for a theme the catalog lacks or a missing parameter. GET /img/RRGGBB.png serves a
 * solid PNG of that colour. Run: java stubs/AdsCms.java [port]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class AdsCms {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, Path.of("stubs", "catalog.txt"));
        System.out.println("ads CMS stand-in on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, Path catalog) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/product-list", exchange -> products(exchange, catalog));
        server.createContext("/img/", AdsCms::image);
        server.start();
        return server;
    }

    private static void products(HttpExchange exchange, Path catalog) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String themeId = query.get("theme_id");
        if (query.get("device_model") != null && themeId != null) {
            for (String line : Files.readAllLines(catalog)) {
                if (line.startsWith(themeId + " ")) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    String json = line.substring(themeId.length() + 1).replace("{base}", base);
                    send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "no products".getBytes(StandardCharsets.UTF_8));
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        if (!name.matches("[0-9a-fA-F]{6}\\.png")) {
            send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(name.substring(0, 6), 16);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
