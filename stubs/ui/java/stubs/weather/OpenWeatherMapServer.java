/*
 * Stand-in for the OpenWeatherMap 2.5 API (api.openweathermap.org/data/2.5/), which can't be had
 * here: a small HTTP server on 127.0.0.1 answering "weather" and "forecast" in the XML the weather
 * widgets read, for the cities of stubs/weather/cities.properties. A request without appid is
 * refused (401), an unknown city gets 404. Start: OpenWeatherMapServer [port], then point the
 * widgets at it with -Dopenweathermap.url=http://127.0.0.1:<port>/data/2.5/
 */
package stubs.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class OpenWeatherMapServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private OpenWeatherMapServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("OpenWeatherMap replacement on http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one). */
    public static HttpServer start(int port) throws IOException {
        Properties cities = new Properties();
        try (InputStreamReader in = new InputStreamReader(
                OpenWeatherMapServer.class.getResourceAsStream("/stubs/weather/cities.properties"), StandardCharsets.UTF_8)) {
            cities.load(in);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, cities);
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Properties cities) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String q = query.getOrDefault("q", "").toLowerCase();
        // Only q is looked up, lowercased, so a request by city id, coordinates or zip code gets
        // 404 here, where the service answers it.
        String city = cities.getProperty(q);
        // Any non-empty appid passes, unlike the service, which answers 401 to a key it does not
        // know.
        if (query.getOrDefault("appid", "").isEmpty()) {
            reply(exchange, 401, "<error><cod>401</cod><message>Missing API key (appid)</message></error>");
        } else if (city == null || !(path.endsWith("/weather") || path.endsWith("/forecast"))) {
            reply(exchange, 404, "<error><cod>404</cod><message>city not found</message></error>");
        } else {
            // temperature;wind;condition;code;forecast codes
            String[] f = city.split(";");
            String name = q.split(",")[0];
            name = name.substring(0, 1).toUpperCase() + name.substring(1);
            LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
            // The body is XML whatever mode asks and temperatures are Celsius whatever units asks,
            // unlike the service, which answers JSON unless mode=xml and Kelvin by default.
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            if (path.endsWith("/weather")) {
                xml.append("<current><city name=\"").append(name).append("\"/>")
                        .append("<temperature value=\"").append(f[0]).append("\" unit=\"celsius\"/>")
                        .append("<wind><speed value=\"").append(f[1]).append("\" unit=\"m/s\"/></wind>")
                        .append("<weather value=\"").append(f[2]).append("\" icon=\"").append(icon(f[3], now)).append("\"/>")
                        .append("<lastupdate value=\"").append(TIME.format(now)).append("\"/></current>");
            } else {
                // periods of 3 hours (UTC, as the service gives them), the first one holding now
                LocalDateTime from = now.truncatedTo(ChronoUnit.HOURS).withHour(now.getHour() / 3 * 3);
                xml.append("<weatherdata><location><name>").append(name).append("</name></location><forecast>");
                // One period per code of the city's line, where the service gives forty periods,
                // five days.
                for (String code : f[4].split(",")) {
                    LocalDateTime to = from.plusHours(3);
                    xml.append("<time from=\"").append(TIME.format(from)).append("\" to=\"").append(TIME.format(to))
                            .append("\"><symbol var=\"").append(icon(code, from)).append("\"/></time>");
                    from = to;
                }
                xml.append("</forecast></weatherdata>");
            }
            reply(exchange, 200, xml.toString());
        }
    }

    // day icon from 06:00 to 17:59 UTC, night icon otherwise
    private static String icon(String code, LocalDateTime at) {
        return code + (at.getHour() >= 6 && at.getHour() < 18 ? "d" : "n");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
