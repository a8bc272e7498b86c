// Plain stand-in for the account module's server (the real service is not rebuilt):
// JDK's com.sun.net.httpserver at a loopback port of its own, users kept in memory.
package com.galvera.Galvera.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountServer {
	static class User {
		int id;
		String identifier, token = UUID.randomUUID().toString();
		boolean verified;
		Set<String> services = new LinkedHashSet<>();

		JSONObject json() throws Exception {
			return new JSONObject().put("id", id).put("identifier", identifier);
		}
	}

	private final Map<String, User> users = new HashMap<>();
	private final Map<String, User> tokens = new HashMap<>();
	private final Map<String, User> codes = new HashMap<>();
	private HttpServer server;

	public AccountServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (IOException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e);
			} finally {
				ex.close();
			}
		});
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public synchronized void markVerified(String identifier) {
		users.get(identifier).verified = true;
	}

	private User create(String identifier) {
		User u = new User();
		u.id = users.size() + 1;
		u.identifier = identifier;
		users.put(identifier, u);
		return u;
	}

	private String grant(User u) {
		String t = UUID.randomUUID().toString();
		tokens.put(t, u);
		return t;
	}

	private synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		JSONObject body = new JSONObject();
		if (method.equals("POST")) {
			String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!s.isEmpty()) body = new JSONObject(s);
		}
		User user = tokens.get(q.get("access_token"));
		String key = method + " " + path;
		if (key.equals("GET /app/verified")) {
			User u = users.get(q.get("identifier"));
			JSONObject o = new JSONObject().put("found", u != null).put("verified", u != null && u.verified);
			if (u != null) o.put("token", u.token);
			send(ex, 200, o);
		} else if (key.equals("GET /app/connect/verify/reset")) {
			User u = users.get(q.get("identifier"));
			if (u == null) {
				send(ex, 404, error("not_found"));
			} else {
				u.verified = false;
				send(ex, 200, new JSONObject());
			}
		} else if (key.equals("POST /users")) {
			send(ex, 201, create(body.optString("identifier")).json());
		} else if (key.equals("POST /oauth/token")) {
			String type = body.optString("grant_type");
			User u = null;
			if (type.equals("password")) {
				u = users.get(body.optString("username"));
				if (u != null && !u.token.equals(body.optString("password"))) u = null;
			} else if (type.equals("authorization_code")) {
				u = codes.remove(body.optString("code"));
			} else {
				send(ex, 400, error("unsupported_grant_type"));
				return;
			}
			if (u == null) send(ex, 400, error("invalid_grant"));
			else send(ex, 200, new JSONObject().put("access_token", grant(u)).put("scope", "basic"));
		} else if (key.equals("GET /me") || key.equals("GET /me/connections") || key.equals("GET /connect")) {
			if (user == null) {
				send(ex, 401, error("invalid_token"));
			} else if (path.equals("/me")) {
				send(ex, 200, user.json());
			} else if (path.equals("/connect")) {
				user.services.add(q.get("service"));
				redirect(ex, q.get("redirect_uri"));
			} else {
				JSONArray a = new JSONArray();
				for (String s : user.services) a.put(new JSONObject().put("service", s));
				send(ex, 200, a);
			}
		} else if (key.equals("GET /auth")) {
			User u = create("web-" + (users.size() + 1));
			String code = UUID.randomUUID().toString();
			codes.put(code, u);
			redirect(ex, q.get("redirect_uri") + "?code=" + code);
		} else {
			send(ex, 404, error("not_found"));
		}
	}

	private static JSONObject error(String e) throws Exception {
		return new JSONObject().put("error", e);
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	private static void send(HttpExchange ex, int status, Object json) throws IOException {
		byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
