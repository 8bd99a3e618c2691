/*
 * Stand-in for the servers the app talks to (the game's ranking server and the maker's ad,
 * mail-magazine, push and reward servers), which can't be had here. One plain in-memory HTTP
 * server on com.sun.net.httpserver: each path gets a handler that computes its reply from the
 * request; every request is logged and kept; paths without a handler answer 404.
 * Run alone (after mvn test-compile): java -cp target/test-classes standin.StandInServer PORT
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

	/** One request as the server saw it: method, path, the query and form fields together, headers. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public final byte[] body;
		public final Headers headers;

		Request(String method, String path, Map<String, String> params, byte[] body, Headers headers) {
			this.method = method;
			this.path = path;
			this.params = params;
			this.body = body;
			this.headers = headers;
		}

		public String get(String name) {
			return params.get(name);
		}
	}

	/** A reply: status, content type and body. */
	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply text(String text) {
			return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply json(String json) {
			return new Reply(200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	public interface Handler {
		Reply handle(StandInServer server, Request request) throws IOException;
	}

	private final HttpServer http;
	private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
	/** Every request received, oldest first. */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

	public StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		// Each area of the app registers its paths here.
		RankingPaths.register(this);
		PushPaths.register(this);
		BackKeyPaths.register(this);
		FrecreLoginPaths.register(this);
		FrecreAccountPaths.register(this);
		MyRewardPaths.register(this);
		AdPaths.register(this);
		TwitterPaths.register(this);
	}

	public void handle(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** The base URL for the app's "server" setting. */
	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public StandInServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The requests received on a path, oldest first. */
	public List<Request> requests(String path) {
		List<Request> found = new ArrayList<>();
		synchronized (requests) {
			for (Request r : requests) if (r.path.equals(path)) found.add(r);
		}
		return found;
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] body = readAll(exchange.getRequestBody());
		Map<String, String> params = new LinkedHashMap<>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), params);
		}
		Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), params, body,
				exchange.getRequestHeaders());
		requests.add(request);
		System.out.println("[stand-in] " + request.method + " " + request.path + " " + params);
		Handler handler = handlers.get(request.path);
		Reply reply;
		try {
			reply = handler == null ? new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
					: handler.handle(this, request);
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static void parse(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("stand-in server at " + server.base());
	}
}
