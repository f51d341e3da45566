// Stand-in for the game's online score server, for trying the game on this machine; it is not
// that server. It keeps submitted scores in memory and serves the hall of fame's top N.
// Start: java stubs/ScoreServer.java [port]   (the port of Score-Server in KnightRaid.jad by default)
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
	static final List<Object[]> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8067;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/wapsite/SubmitScore.asp", exchange -> {
			Map<String, String> query = query(exchange);
			synchronized (scores) {
				scores.add(new Object[] {query.get("name"), Integer.valueOf(query.get("score"))});
			}
			reply(exchange, "OK");
		});
		server.createContext("/wapsite/ShowScore.asp", exchange -> {
			int top = Integer.parseInt(query(exchange).getOrDefault("top", "10"));
			StringBuilder body = new StringBuilder();
			synchronized (scores) {
				scores.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
				for (int i = 0; i < scores.size() && i < top; i++) {
					body.append(i == 0 ? "" : "~~").append(scores.get(i)[0]).append("~~").append(scores.get(i)[1]);
				}
			}
			reply(exchange, body.toString());
		});
		server.start();
		System.out.println("Score server stand-in on http://127.0.0.1:" + port);
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
