/*
 * Stand-in for the quiz ranking server, which can't be had here. It listens on 127.0.0.1 on the
 * port given at start:
 *   POST .../insert.php  stores the score form that the app uploads;
 *   GET  .../select.php?packageID=..&userID=..&country=..&ad=  answers an HTML page listing that
 *        package's stored scores, best accuracy rate first, then shorter time, with the caller's
 *        own entries marked.
 * Start it with: java stubs/server/ranking/RankingServer.java 8080
 */
package ranking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer {
	private final List<Map<String, String>> mEntries = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Ranking stand-in listening on http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port) throws IOException {
		RankingServer ranking = new RankingServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ranking::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/insert.php") && "POST".equals(exchange.getRequestMethod())) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			synchronized (mEntries) {
				mEntries.add(parse(form));
			}
			reply(exchange, 200, "OK");
		} else if (path.endsWith("/select.php")) {
			reply(exchange, 200, page(parse(exchange.getRequestURI().getRawQuery())));
		} else {
			reply(exchange, 404, "Not found");
		}
	}

	private String page(Map<String, String> query) {
		List<Map<String, String>> list = new ArrayList<>();
		synchronized (mEntries) {
			for (Map<String, String> entry : mEntries) {
				if (entry.get("packageID").equals(query.get("packageID"))) {
					list.add(entry);
				}
			}
		}
		list.sort(Comparator.comparing((Map<String, String> e) -> -Float.parseFloat(e.get("accuracyRate")))
				.thenComparing(e -> Long.parseLong(e.get("time"))));
		StringBuilder html = new StringBuilder("<html><body><h3>Ranking</h3><ol>\n");
		for (Map<String, String> entry : list) {
			boolean own = entry.get("userID").equals(query.get("userID"));
			html.append(own ? "<li class=\"me\"><b>" : "<li>")
					.append(escape(entry.get("userName"))).append(" ")
					.append(entry.get("accuracyRate")).append(" % ")
					.append(String.format("%.1f", Long.parseLong(entry.get("time")) / 1000.0)).append(" sec")
					.append(own ? "</b></li>\n" : "</li>\n");
		}
		return html.append("</ol></body></html>\n").toString();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : (form == null ? "" : form).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}
}
