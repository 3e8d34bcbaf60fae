/*
 * STAND-IN: the live-score websocket (live documents sent as snapshots and transforms) of the local
 * stand-in server (see StandInServer), with a small admin call that changes a match or its
 * commentary so that subscribers receive transforms.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Websocket /live. Documents: "sport/matchId" (the match as LiveScoring.svc sends it) and
 * "sport/matchId/comments" (its commentary). Client commands (JSON text frames):
 * <pre>
 * {"cmd":"sub","docId":d,"lastTransformId":n}   snapshot {"docId","type":"snapshot","transformId","doc"}
 * {"cmd":"sync","docId":d,"lastTransformId":n}  the transforms after n, or a snapshot when they are gone
 * {"cmd":"unsub","docId":d}
 * {"cmd":"ping"}                                {"cmd":"pong"}
 * {"cmd":"pong"}                                (nothing)
 * </pre>
 * Failures answer {"result":"error","docId","msg","cmd"} with msg "already subscribed",
 * "not subscribed" or "no such document". Changes go out to subscribers as
 * {"docId","type":"transform","transforms":[{"transformId","op","path","value"}]} (the format
 * JsonEl applies: op set | insert | remove, path keys and indexes joined by "/").
 * <p>
 * Admin (HTTP):
 * <pre>
 * POST /LiveAdmin/{sport}/{matchId}[?lose=true]  [{op, path, value}] (or one)  changes the match
 * POST /LiveAdmin/{sport}/{matchId}/comments[?lose=true]  {text, minutes}  adds a commentary line on top
 *                                                 (or [{op, path, value}] changes the commentary)
 * POST /LiveAdmin/socket?refuse=true|false       refuses (and drops) websocket connections, or allows them
 * </pre>
 * Each answers the transforms made. lose=true keeps the change but does not send it, as if the frame
 * was lost on the way: the next change then arrives after a gap.
 */
class LiveScores implements StandInServer.WsHandler, StandInServer.Handler {
	private final StandInServer server;
	private final Sport sport;
	private final Data data;
	/** Per document: the transforms made so far (transformId = index + 1) and the subscribers. */
	private final Map<String, List<ObjectNode>> log = new HashMap<>();
	private final Map<String, Set<WebSocket>> subs = new HashMap<>();
	private final Set<WebSocket> open = new LinkedHashSet<>();
	private volatile boolean refuse;

	LiveScores(StandInServer server, Sport sport) {
		this.server = server;
		this.sport = sport;
		this.data = server.data();
	}

	// ---------------------------------------------------------------- websocket

	@Override
	public boolean accepts(ClientHandshake handshake) {
		return !refuse;
	}

	@Override
	public void onOpen(WebSocket ws, ClientHandshake handshake) {
		synchronized (data) {
			open.add(ws);
		}
	}

	@Override
	public void onClose(WebSocket ws) {
		synchronized (data) {
			open.remove(ws);
			for (Set<WebSocket> s : subs.values())
				s.remove(ws);
		}
	}

	@Override
	public void onMessage(WebSocket ws, String message) {
		server.record("WS /live " + message);
		JsonNode m;
		try {
			m = data.json().readTree(message);
		} catch (Exception e) {
			return;
		}
		String cmd = m.path("cmd").asText(), docId = m.path("docId").asText();
		synchronized (data) {
			Set<WebSocket> s = subs.computeIfAbsent(docId, k -> new LinkedHashSet<>());
			switch (cmd) {
			case "ping":
				send(ws, data.json().createObjectNode().put("cmd", "pong"));
				return;
			case "sub":
				if (doc(docId) == null) error(ws, docId, "no such document", cmd);
				else if (!s.add(ws)) error(ws, docId, "already subscribed", cmd);
				else catchUp(ws, docId, m.path("lastTransformId").asInt(-1));
				return;
			case "sync":
				if (!s.contains(ws)) error(ws, docId, "not subscribed", cmd);
				else catchUp(ws, docId, m.path("lastTransformId").asInt(-1));
				return;
			case "unsub":
				if (!s.remove(ws)) error(ws, docId, "not subscribed", cmd);
				return;
			default:
			}
		}
	}

	/** The document's current content, or null when there is no such match. */
	private JsonNode doc(String docId) {
		String[] p = docId.split("/");
		ObjectNode[] mt = p.length < 2 ? null : sport.find(p[0], p[1]);
		if (mt == null || p.length > 3 || (p.length == 3 && !p[2].equals("comments"))) return null;
		return p.length == 3 ? sport.commentaryOf(p[0] + "/" + p[1]) : Sport.wire(mt[0], mt[1]);
	}

	/** Sends what the client lacks after transform last: the transforms when all are kept, else a snapshot. */
	private void catchUp(WebSocket ws, String docId, int last) {
		List<ObjectNode> l = log.computeIfAbsent(docId, k -> new ArrayList<>());
		if (last >= 0 && last <= l.size()) {
			if (last < l.size()) send(ws, batch(docId, l.subList(last, l.size())));
			return;
		}
		ObjectNode snap = data.json().createObjectNode().put("docId", docId).put("type", "snapshot").put("transformId", l.size());
		snap.set("doc", doc(docId));
		send(ws, snap);
	}

	private ObjectNode batch(String docId, List<ObjectNode> transforms) {
		ObjectNode b = data.json().createObjectNode().put("docId", docId).put("type", "transform");
		b.putArray("transforms").addAll(new ArrayList<JsonNode>(transforms));
		return b;
	}

	private void error(WebSocket ws, String docId, String msg, String cmd) {
		send(ws, data.json().createObjectNode().put("result", "error").put("docId", docId).put("msg", msg).put("cmd", cmd));
	}

	private void send(WebSocket ws, JsonNode msg) {
		if (ws.isOpen()) ws.send(msg.toString().replace("{base}", server.base()));
	}

	// ---------------------------------------------------------------- admin

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (c.is("POST", "socket")) {
				refuse = c.qBool("refuse", true);
				if (refuse)
					for (WebSocket ws : new ArrayList<>(open))
						ws.close(CloseFrame.TRY_AGAIN_LATER, "refused");
				return data.json().createObjectNode().put("refuse", refuse);
			}
			boolean comments = c.is("POST", "*", "*", "comments");
			if (!comments && !c.is("POST", "*", "*")) return null;
			ObjectNode[] mt = sport.find(c.seg(0), c.seg(1));
			if (mt == null) return null;
			String docId = Sport.wire(mt[0], mt[1]).path("sportType").asText().toLowerCase() + "/" + mt[0].path("matchId").asText();
			JsonNode body = c.jsonBody();
			List<JsonNode> changes = new ArrayList<>();
			if (comments)
				docId += "/comments";
			if (comments && !body.isArray())
				changes.add(data.json().createObjectNode().put("op", "insert").put("path", "0").set("value", body));
			else if (body.isArray())
				body.forEach(changes::add);
			else
				changes.add(body);
			JsonNode root = comments ? sport.commentaryOf(docId.substring(0, docId.length() - 9)) : mt[0];
			List<ObjectNode> l = log.computeIfAbsent(docId, k -> new ArrayList<>());
			List<ObjectNode> made = new ArrayList<>();
			for (JsonNode ch : changes) {
				apply(root, ch.path("op").asText(), ch.path("path").asText(), ch.has("value") ? ch.get("value") : NullNode.getInstance());
				ObjectNode t = data.json().createObjectNode().put("transformId", l.size() + 1).put("op", ch.path("op").asText()).put("path", ch.path("path").asText());
				if (ch.has("value")) t.set("value", ch.get("value"));
				l.add(t);
				made.add(t);
			}
			if (!c.qBool("lose", false))
				for (WebSocket ws : subs.getOrDefault(docId, new LinkedHashSet<>()))
					send(ws, batch(docId, made));
			return batch(docId, made);
		}
	}

	/** Applies one change to the stored data, as JsonEl applies it to the app's copy. */
	private static void apply(JsonNode root, String op, String path, JsonNode value) {
		String[] keys = path.split("/");
		JsonNode parent = root;
		for (int i = 0; i < keys.length - 1; i++) {
			JsonNode next = parent.isArray() ? parent.get(Integer.parseInt(keys[i])) : parent.get(keys[i]);
			if (next == null || !next.isContainerNode()) {
				if (!op.equals("set")) throw StandInServer.Reply.fail(400, "no element at " + path);
				next = ((ObjectNode) parent).putObject(keys[i]);
			}
			parent = next;
		}
		String key = keys[keys.length - 1];
		if (parent.isArray()) {
			ArrayNode a = (ArrayNode) parent;
			int i = key.equals("-") ? a.size() : Integer.parseInt(key);
			if (op.equals("remove")) a.remove(i);
			else if (i >= a.size()) a.add(value);
			else if (op.equals("insert")) a.insert(i, value);
			else if (op.equals("set")) a.set(i, value);
			else throw StandInServer.Reply.fail(400, "unknown op " + op);
		} else if (op.equals("remove")) ((ObjectNode) parent).remove(key);
		else if (op.equals("set") || op.equals("insert")) ((ObjectNode) parent).set(key, value);
		else throw StandInServer.Reply.fail(400, "unknown op " + op);
	}
}
