// Stand-in for an Alcatel LinkHub 4G router (a device): its web API, POST /jrd/webapi in JSON-RPC 2.0,
// on 127.0.0.1. Login checks the password and hands out a token; the Get* methods answer, for a request
// carrying that token in _TclRequestVerificationToken, the result held in the data file.
package stubs.linkhub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LinkHubRouterServer {
	private final JSONObject data;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();

	public LinkHubRouterServer(JSONObject data) {
		this.data = data;
	}

	/** Starts the web API on http://127.0.0.1:port/jrd/webapi (port 0: a free one). */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/jrd/webapi", this::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String method = request.optString("method");
		JSONObject retour = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
		JSONObject params = request.optJSONObject("params");
		if (method.equals("Login")) {
			if (params != null && data.getString("password").equals(params.optString("Password"))) {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.add(token);
				retour.put("result", new JSONObject().put("token", token));
			} else {
				retour.put("error", error("010101", "Username or Password is not correct."));
			}
		} else if (!tokens.contains(String.valueOf(ex.getRequestHeaders().getFirst("_TclRequestVerificationToken")))) {
			retour.put("error", error("-32699", "Authentication Failure"));
		} else if (method.startsWith("Get") && data.has(method)) {
			retour.put("result", data.getJSONObject(method));
		} else {
			retour.put("error", error("-32601", "Method not found."));
		}
		byte[] bytes = retour.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "application/json");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static JSONObject error(String code, String message) {
		return new JSONObject().put("code", code).put("message", message);
	}

	/** The data file given, else the one in stubs/fr/resources/stubs/linkhub/. */
	public static JSONObject loadData(String file) throws IOException {
		try (InputStream in = file != null ? Files.newInputStream(Paths.get(file)) : LinkHubRouterServer.class.getResourceAsStream("/stubs/linkhub/linkhub-data.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Arguments: [port, default 8081] [data file]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		HttpServer server = new LinkHubRouterServer(loadData(args.length > 1 ? args[1] : null)).start(port);
		System.out.println("LinkHub router stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/jrd/webapi (Ctrl+C to stop)");
		Thread.currentThread().join();
	}
}
