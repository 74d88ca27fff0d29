/*
 * Every reply is a JSON body carrying error_code. An unknown draft gets 404 on GET but 200 with
 * error_code "1" on PUT and DELETE, malformed content JSON gives 400, and any other method gives
 * 405. drafts is a ConcurrentHashMap because the server's own thread changes it while tests read
 * it.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the content server: drafts (field maps keyed by "id") in memory, served at 127.0.0.1.
 * GET /drafts/{id}: its detail. PUT /drafts/{id}: stores each form field on it.
 * DELETE /drafts?content=[...]&relation_ids=...: removes the drafts named by content_fromid or rid.
 */
public class ContentServer {
	public final Map<String, Map<String, String>> drafts = new ConcurrentHashMap<>();
	private final HttpServer server;

	public ContentServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/drafts", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> draft = drafts.get(path.substring(path.lastIndexOf('/') + 1));
		JSONObject reply = new JSONObject();
		int status = 200;
		try {
			switch (exchange.getRequestMethod()) {
				case "GET":
					if (draft == null) {
						status = 404;
						reply = error("draft not found");
					} else {
						reply = new JSONObject(draft).put("error_code", "0");
					}
					break;
				case "PUT":
					if (draft == null) {
						reply = error("draft not found");
					} else {
						draft.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
						reply.put("error_code", "0");
					}
					break;
				case "DELETE":
					// the client leaves '+' as it is in a query, so it is no space here
					Map<String, String> query = parse(String.valueOf(exchange.getRequestURI().getRawQuery()).replace("+", "%2B"));
					Set<String> names = new HashSet<>();
					JSONArray content = new JSONArray(query.getOrDefault("content", "[]"));
					for (int i = 0; i < content.length(); i++) {
						names.add(content.getJSONObject(i).optString("content_fromid"));
					}
					for (String rid : query.getOrDefault("relation_ids", "").split(",")) {
						names.add(rid);
					}
					int before = drafts.size();
					drafts.values().removeIf(d -> names.contains(d.get("id")) || names.contains(d.get("rid")));
					reply = drafts.size() < before ? reply.put("error_code", "0") : error("no such draft");
					break;
				default:
					status = 405;
					reply = error("method not allowed");
			}
		} catch (JSONException e) {
			status = 400;
			reply = new JSONObject(Map.of("error_code", "1", "error_message", String.valueOf(e.getMessage())));
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject error(String message) throws JSONException {
		return new JSONObject().put("error_code", "1").put("error_message", message);
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return fields;
	}

	private static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
