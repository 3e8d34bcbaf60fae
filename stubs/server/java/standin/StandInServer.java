/*
 * STAND-IN: local stand-in for the remote services the app calls (CMS Articles.svc / Multimedia.svc,
 * article images, article web pages, live scoring, sport, weather, push, profile, config). It is
 * not the real service: every answer is computed from the data files under stubs/server/data and
 * the request. Runs on 127.0.0.1 only.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The one stand-in server program. One port serves both plain HTTP (JDK HttpServer) and websockets
 * (Java-WebSocket): a small front door reads each connection's request head and passes the bytes on
 * to the internal HTTP or websocket listener. HTTP calls go to the {@link Handler} registered for the
 * first path segment (the service, e.g. "Articles.svc"); websocket connections go to the
 * {@link WsHandler} registered for their path.
 *
 * <p>Standalone: {@code java standin.StandInServer [port]} (default 8765, or -Dstandin.port).
 * In-process: {@code StandInServer s = StandInServer.start(port); ... s.data() ...; s.stop();}
 */
public class StandInServer {
	public static final int DEFAULT_PORT = 8765;
	private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket\\s*$");

	/** An HTTP service. Returns a {@link Reply}, a value written as JSON, or null for 404. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** A websocket service, chosen by the connection's path. */
	public interface WsHandler {
		void onOpen(WebSocket ws, ClientHandshake handshake);
		void onMessage(WebSocket ws, String message);
		void onClose(WebSocket ws);

		/** False refuses the connection at its handshake. */
		default boolean accepts(ClientHandshake handshake) {
			return true;
		}
	}

	private final int port;
	private final Data data;
	private final ObjectMapper json = new ObjectMapper();
	private final Map<String, Handler> handlers = new LinkedHashMap<>();
	private final Map<String, WsHandler> wsHandlers = new LinkedHashMap<>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});
	private ServerSocket front;
	private HttpServer http;
	private WsServer ws;

	public StandInServer(int port, Data data) {
		this.port = port;
		this.data = data;
		registerServices();
	}

	/** The handler registry: one line per service. */
	private void registerServices() {
		register("Articles.svc", new ArticlesSvc(this));
		register("Multimedia.svc", new MultimediaSvc(this));
		register("img", new Images());
		register("web", new WebPages(this));
		register("Weather", new WeatherSvc(this));
		register("RelatedArticle.svc", new RelatedArticleSvc(this));
		register("Comments.svc", new CommentsSvc(this));
		register("Components.svc", new ComponentsSvc(this));
		register("Vote.svc", new VoteSvc(this));
		register("profile.rest", new RapProfile(this));
		Sport sport = new Sport(this);
		register("LiveScoring.svc", sport::liveScoring);
		register("Sport.svc", sport::sport);
		LiveScores live = new LiveScores(this, sport);
		registerWs("/live", live);
		register("LiveAdmin", live);
		register("push", new PushSvc(this));
		register("appconfig", new ConfigSvc(this));
	}

	public void register(String service, Handler handler) {
		handlers.put(service.toLowerCase(Locale.ROOT), handler);
	}

	public void registerWs(String path, WsHandler handler) {
		wsHandlers.put(path.toLowerCase(Locale.ROOT), handler);
	}

	/** Loads the data files and starts a server on the port (0 picks a free one). */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port, Data.load()).start();
	}

	public StandInServer start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		front = new ServerSocket();
		front.setReuseAddress(true);
		try {
			front.bind(new InetSocketAddress(lo, port), 50);
		} catch (IOException e) {
			front.close();
			throw e;
		}
		http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
		http.createContext("/", this::dispatch);
		http.setExecutor(pool);
		http.start();
		ws = new WsServer(new InetSocketAddress(lo, 0));
		ws.setDaemon(true);
		ws.start();
		try {
			if (!ws.started.await(10, TimeUnit.SECONDS)) throw new IOException("websocket listener did not start");
		} catch (InterruptedException | IOException e) {
			stop();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
		Thread t = new Thread(this::acceptLoop, "standin-front");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() {
		try {
			if (front != null) front.close();
		} catch (IOException ignored) {
		}
		for (Socket s : open) close(s);
		if (http != null) http.stop(0);
		try {
			if (ws != null) ws.stop(500);
		} catch (InterruptedException ignored) {
		}
		pool.shutdownNow();
	}

	public int port() {
		return front != null ? front.getLocalPort() : port;
	}

	/** "http://127.0.0.1:PORT"; the data files write it as {base}. */
	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public Data data() {
		return data;
	}

	public ObjectMapper json() {
		return json;
	}

	/** What the app sent so far, one line per HTTP call: "METHOD /path?query [body]". */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Adds a line to {@link #requests()} (e.g. a websocket message). */
	public void record(String line) {
		requests.add(line);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", DEFAULT_PORT);
		StandInServer s = start(port);
		System.out.println("stand-in server on " + s.base() + " (data: " + s.data().dir() + ")");
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void dispatch(HttpExchange ex) throws IOException {
		Call call = null;
		try {
			call = new Call(this, ex);
			requests.add(call.toString());
			Handler h = handlers.get(call.service.toLowerCase(Locale.ROOT));
			Object result = h == null ? null : h.handle(call);
			Reply reply = result instanceof Reply ? (Reply) result
					: result == null ? Reply.status(404, "no such call: " + call.method + " " + ex.getRequestURI())
					: Reply.json(this, result);
			reply.send(ex);
		} catch (Reply.Failure f) {
			f.reply.send(ex);
		} catch (Exception e) {
			e.printStackTrace();
			Reply.status(500, String.valueOf(e)).send(ex);
		} finally {
			ex.close();
		}
	}

	/** One HTTP request, parsed: service (first path segment), the rest of the path, query, body. */
	public static final class Call {
		public final String method;
		public final String service;
		/** Decoded path segments after the service segment. */
		public final List<String> path = new ArrayList<>();
		public final boolean trailingSlash;
		public final Map<String, String> query = new LinkedHashMap<>();
		public final Headers headers;
		public final String body;
		final StandInServer server;
		private final String uri;

		Call(StandInServer server, HttpExchange ex) throws IOException {
			this.server = server;
			method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			headers = ex.getRequestHeaders();
			uri = ex.getRequestURI().toString();
			String raw = ex.getRequestURI().getRawPath();
			trailingSlash = raw.length() > 1 && raw.endsWith("/");
			List<String> segs = new ArrayList<>();
			for (String s : raw.split("/"))
				if (!s.isEmpty()) segs.add(decode(s));
			service = segs.isEmpty() ? "" : segs.remove(0);
			path.addAll(segs);
			String rq = ex.getRequestURI().getRawQuery();
			if (rq != null)
				for (String kv : rq.split("&")) {
					if (kv.isEmpty()) continue;
					int i = kv.indexOf('=');
					query.put(decode(i < 0 ? kv : kv.substring(0, i)).toLowerCase(Locale.ROOT), i < 0 ? "" : decode(kv.substring(i + 1)));
				}
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}

		private static String decode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		public String seg(int i) {
			return i < path.size() ? path.get(i) : null;
		}

		/** True for this verb and a path whose segments equal the pattern ("*" matches any one). */
		public boolean is(String verb, String... pattern) {
			if (!method.equals(verb) || path.size() != pattern.length) return false;
			for (int i = 0; i < pattern.length; i++)
				if (!pattern[i].equals("*") && !pattern[i].equalsIgnoreCase(path.get(i))) return false;
			return true;
		}

		public String q(String name) {
			return query.get(name.toLowerCase(Locale.ROOT));
		}

		public int qInt(String name, int def) {
			try {
				return Integer.parseInt(q(name));
			} catch (Exception e) {
				return def;
			}
		}

		public boolean qBool(String name, boolean def) {
			String v = q(name);
			return v == null || v.isEmpty() ? def : Boolean.parseBoolean(v);
		}

		/** The body as JSON; an unreadable body answers 400. */
		public JsonNode jsonBody() {
			try {
				return server.json.readTree(body.isEmpty() ? "null" : body);
			} catch (IOException e) {
				throw new Reply.Failure(Reply.status(400, "bad JSON body: " + e.getMessage()));
			}
		}

		@Override
		public String toString() {
			return method + " " + uri + (body.isEmpty() ? "" : " " + body);
		}
	}

	/** An HTTP answer. */
	public static final class Reply {
		final int status;
		final String type;
		final byte[] bytes;

		Reply(int status, String type, byte[] bytes) {
			this.status = status;
			this.type = type;
			this.bytes = bytes;
		}

		/** A value as JSON, with {base} in its strings replaced by the server's own address. */
		public static Reply json(StandInServer server, Object value) throws IOException {
			String s = server.json.writeValueAsString(value).replace("{base}", server.base());
			return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(StandInServer server, String html) {
			return new Reply(200, "text/html; charset=utf-8", html.replace("{base}", server.base()).getBytes(StandardCharsets.UTF_8));
		}

		public static Reply bytes(String type, byte[] bytes) {
			return new Reply(200, type, bytes);
		}

		public static Reply status(int status, String message) {
			String s = "{\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
			return new Reply(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		/** Thrown by a handler to answer at once with an error status. */
		public static Failure fail(int status, String message) {
			return new Failure(status(status, message));
		}

		void send(HttpExchange ex) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0)
				try (OutputStream os = ex.getResponseBody()) {
					os.write(bytes);
				}
		}

		public static final class Failure extends RuntimeException {
			final Reply reply;

			Failure(Reply reply) {
				super(new String(reply.bytes, StandardCharsets.UTF_8), null, false, false);
				this.reply = reply;
			}
		}
	}

	// ---------------------------------------------------------------- websockets

	private final class WsServer extends WebSocketServer {
		final CountDownLatch started = new CountDownLatch(1);

		WsServer(InetSocketAddress address) {
			super(address);
			setReuseAddr(true);
		}

		/** The handler of the path, any query left out. */
		private WsHandler handler(String path) {
			if (path == null) return null;
			int q = path.indexOf('?');
			return wsHandlers.get((q < 0 ? path : path.substring(0, q)).toLowerCase(Locale.ROOT));
		}

		@Override
		public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request)
				throws InvalidDataException {
			WsHandler h = handler(request.getResourceDescriptor());
			if (h != null && !h.accepts(request)) throw new InvalidDataException(CloseFrame.TRY_AGAIN_LATER, "refused");
			return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
			requests.add("WS " + handshake.getResourceDescriptor());
			WsHandler h = handler(conn.getResourceDescriptor());
			if (h == null) conn.close(CloseFrame.POLICY_VALIDATION, "no such websocket: " + conn.getResourceDescriptor());
			else h.onOpen(conn, handshake);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			WsHandler h = handler(conn.getResourceDescriptor());
			if (h != null) h.onMessage(conn, message);
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			WsHandler h = handler(conn.getResourceDescriptor());
			if (h != null) h.onClose(conn);
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn != null) ex.printStackTrace();
		}

		@Override
		public void onStart() {
			started.countDown();
		}
	}

	// ---------------------------------------------------------------- front door

	private void acceptLoop() {
		while (!front.isClosed()) {
			try {
				Socket s = front.accept();
				open.add(s);
				pool.execute(() -> pass(s));
			} catch (IOException e) {
				if (!front.isClosed()) e.printStackTrace();
			} catch (java.util.concurrent.RejectedExecutionException e) {
				return;
			}
		}
	}

	/** Reads the request head, then joins the connection to the websocket or the HTTP listener. */
	private void pass(Socket client) {
		Socket up = null;
		try {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c, state = 0;
			while (state < 4 && head.size() < 65536 && (c = in.read()) != -1) {
				head.write(c);
				state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1 : c == '\r' ? 1 : 0;
			}
			if (head.size() == 0) {
				close(client);
				return;
			}
			boolean isWs = UPGRADE.matcher(head.toString(StandardCharsets.ISO_8859_1)).find();
			up = new Socket(InetAddress.getLoopbackAddress(), isWs ? ws.getPort() : http.getAddress().getPort());
			open.add(up);
			up.getOutputStream().write(head.toByteArray());
			final Socket upstream = up;
			pool.execute(() -> pump(upstream, client, null));
			pump(client, up, in);
		} catch (Exception e) {
			close(client);
			close(up);
		}
	}

	/** Copies from one socket to the other until either ends, then closes both. */
	private void pump(Socket from, Socket to, InputStream in) {
		byte[] buf = new byte[16384];
		try {
			InputStream src = in != null ? in : from.getInputStream();
			OutputStream dst = to.getOutputStream();
			int n;
			while ((n = src.read(buf)) != -1) {
				dst.write(buf, 0, n);
				dst.flush();
			}
		} catch (IOException ignored) {
		} finally {
			close(from);
			close(to);
		}
	}

	private void close(Socket s) {
		if (s == null) return;
		open.remove(s);
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}
}
