/*
 * Stand-in for the game's score server, for the start command and the tests; not part of the app.
 * It answers a POST to /android/AntivirusLaser/add.php with the rank of the posted score among the
 * scores it has received for the same stage (1 plus the number of higher ones), or -1 when the
 * score is not a number.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
	private final HttpServer server;
	private final Map<String, List<Integer>> scores = new HashMap<String, List<Integer>>();

	/* Starts on a free loopback port. */
	public ScoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/android/AntivirusLaser/add.php", this::add);
		server.start();
	}

	/* The base address for the app's "server" setting. */
	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void add(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8),
					field.length > 1 ? URLDecoder.decode(field[1], StandardCharsets.UTF_8) : "");
		}
		int rank;
		try {
			int score = Integer.parseInt(form.get("score"));
			synchronized (scores) {
				List<Integer> stage = scores.computeIfAbsent(form.get("stage"), key -> new ArrayList<Integer>());
				stage.add(score);
				rank = 1 + (int) stage.stream().filter(other -> other > score).count();
			}
		} catch (NumberFormatException e) {
			rank = -1;
		}
		byte[] answer = (rank + "\n").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
