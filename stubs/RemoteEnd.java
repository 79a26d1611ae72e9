/*
 * Stand-in remote end: not a browser driver, an Appium server or a Selenium Grid, and it drives
 * nothing. geckodriver, Edge's and Safari's drivers, Appium with its devices, a grid and a remote
 * browser cloud can't be had on these machines, so this plain WebDriver endpoint answers the
 * commands that WebDriverManager sends them: status, new session (its capabilities are the
 * request's desiredCapabilities, as sent), timeouts, window maximize and delete session, under
 * any path prefix. Every other command is an "unknown command".
 *
 * Run: java stubs/RemoteEnd.java --port=4723 (or --port 4723); other arguments are ignored.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteEnd {
	private static final Pattern SESSION_COMMAND = Pattern.compile(".*/session/([^/]+)(/.*)?");
	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException {
		int port = 4444;
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("--port=")) {
				port = Integer.parseInt(args[i].substring("--port=".length()));
			} else if (args[i].equals("--port")) {
				port = Integer.parseInt(args[++i]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", RemoteEnd::answer);
		server.start();
		System.out.println("Stand-in remote end listening on 127.0.0.1:" + port);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath().replaceAll("/+$", "");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher command = SESSION_COMMAND.matcher(path);
		int status = 200;
		String value;

		if (method.equals("GET") && path.endsWith("/status")) {
			value = "{\"ready\":true,\"message\":\"stand-in remote end ready\"}";
		} else if (method.equals("POST") && path.endsWith("/session")) {
			String id = UUID.randomUUID().toString();
			sessions.add(id);
			// A real remote end answers with the capabilities of the session it actually started.
			// This stub echoes the request's object, with nothing matched, merged or added.
			value = "{\"sessionId\":\"" + id + "\",\"capabilities\":" + object(body, "desiredCapabilities") + "}";
		} else if (command.matches() && !sessions.contains(command.group(1))) {
			status = 404;
			value = error("invalid session id", "No active session " + command.group(1));
		} else if (command.matches() && method.equals("DELETE") && command.group(2) == null) {
			sessions.remove(command.group(1));
			value = "null";
		} else if (command.matches() && method.equals("POST")
				&& (command.group(2).equals("/timeouts") || command.group(2).equals("/window/maximize"))) {
			value = "null";
		} else {
			status = 404;
			value = error("unknown command", method + " " + path);
		}

		byte[] response = ("{\"value\":" + value + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, response.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response);
		}
	}

	private static String error(String error, String message) {
		return "{\"error\":\"" + error + "\",\"message\":\"" + message.replace("\"", "\\\"") + "\",\"stacktrace\":\"\"}";
	}

	/**
	 * The JSON object under the key, as its text stands in the request; {} when the key is absent.
	 */
	private static String object(String json, String key) {
		int keyAt = json.indexOf("\"" + key + "\"");
		int start = json.indexOf('{', keyAt);
		boolean inString = false;
		for (int i = start, depth = 0; keyAt >= 0 && start >= 0 && i < json.length(); i++) {
			char c = json.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return json.substring(start, i + 1);
			}
		}
		return "{}";
	}
}
