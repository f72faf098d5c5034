// Stand-in for the RRT network inventory API (https://network-api.example/api/), which can't be had here:
// a small working replacement on 127.0.0.1. POST auth/login checks the user against the data file and
// sets a session cookie; the GETs answer the JSON arrays of the data file, filtered by the query.
package stubs.rrt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RrtApiServer {
	private final JSONObject data;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public RrtApiServer(JSONObject data) {
		this.data = data;
	}

	/** Starts the API under http://127.0.0.1:port/api/ (port 0: a free one). */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", this::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/api/".length());
		if (path.equals("auth/login") && ex.getRequestMethod().equals("POST")) {
			JSONObject login = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			for (Object u : data.getJSONArray("users")) {
				JSONObject user = (JSONObject) u;
				if (user.getString("username").equals(login.optString("username")) && user.getString("password").equals(login.optString("password"))) {
					String session = UUID.randomUUID().toString();
					sessions.add(session);
					ex.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/; HttpOnly");
					send(ex, 200, new JSONObject().put("username", user.getString("username")).toString());
					return;
				}
			}
			send(ex, 401, "{\"error\":\"bad credentials\"}");
			return;
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie == null || !sessions.contains(cookie.replaceFirst(".*session=([^;]*).*", "$1"))) {
			send(ex, 401, "{\"error\":\"not logged in\"}");
			return;
		}
		// objects/N is the object of id N
		String name = path;
		String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
		if (path.startsWith("objects/")) {
			name = "objects";
			query = "id=" + path.substring("objects/".length());
		}
		if (!ex.getRequestMethod().equals("GET") || !data.has(name) || name.equals("users")) {
			send(ex, 404, "{\"error\":\"not found\"}");
			return;
		}
		JSONArray retour = new JSONArray();
		for (Object o : data.getJSONArray(name)) {
			if (matches((JSONObject) o, query)) {
				retour.put(o);
			}
		}
		send(ex, 200, retour.toString());
	}

	/** Every filter key=value must hold; "device.id" is the id held in the record's "device". */
	private static boolean matches(JSONObject record, String query) {
		for (String param : query.split("&")) {
			if (param.isEmpty()) {
				continue;
			}
			String[] kv = param.split("=", 2);
			String key = URLDecoder.decode(kv[0], StandardCharsets.UTF_8);
			if (key.endsWith(".id")) {
				key = key.substring(0, key.length() - 3);
			}
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
			if (!String.valueOf(record.opt(key)).equals(value)) {
				return false;
			}
		}
		return true;
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** The data file given, else the one in stubs/fr/resources/stubs/rrt/. */
	public static JSONObject loadData(String file) throws IOException {
		try (InputStream in = file != null ? Files.newInputStream(Paths.get(file)) : RrtApiServer.class.getResourceAsStream("/stubs/rrt/rrt-data.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Arguments: [port, default 8080] [data file]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = new RrtApiServer(loadData(args.length > 1 ? args[1] : null)).start(port);
		System.out.println("RRT API replacement on http://127.0.0.1:" + server.getAddress().getPort() + "/api/ (Ctrl+C to stop)");
		Thread.currentThread().join();
	}
}
