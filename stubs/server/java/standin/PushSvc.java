/*
 * STAND-IN: the push server (PushManager.PUSH_SERVICE_URL) of the local stand-in server (see
 * StandInServer). Not the real service: users and their preferences are kept in the "push" data
 * document, in memory.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * <pre>
 * POST /push/users/{version}   {UdId, BundleId, Token, IsActive}              the stored user
 * POST /push/users/preferences/{version}/{bundleId}/{udId}   {BreakingNews, Categories, Frequency, IsUserActive, TimeBlock}   the stored preferences
 * GET  /push/users/preferences/{version}/{bundleId}/{udId}   {BreakingNews, Categories, Frequency, IsUserActive, TimeBlock}
 * </pre>
 * The push document: {users: {"bundleId/udId": user}, preferences: {"bundleId/udId": preferences}}.
 * Preferences are kept as sent; the GET answers the 1/0 flags as booleans. Preferences of a user
 * that was never registered answer 404.
 */
class PushSvc implements StandInServer.Handler {
	private final Data data;

	PushSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (c.is("POST", "users", "*")) return user(c);
			if (c.is("POST", "users", "preferences", "*", "*", "*")) return putPrefs(c, c.seg(3) + "/" + c.seg(4));
			if (c.is("GET", "users", "preferences", "*", "*", "*")) return prefs(c.seg(3) + "/" + c.seg(4));
			return null;
		}
	}

	/** The object under key in the push document, made empty if missing. */
	private ObjectNode table(String key) {
		ObjectNode push = data.object("push");
		if (!(push.get(key) instanceof ObjectNode)) push.putObject(key);
		return (ObjectNode) push.get(key);
	}

	private Object user(StandInServer.Call c) {
		JsonNode u = c.jsonBody();
		for (String k : new String[] { "UdId", "BundleId", "Token" })
			if (u.path(k).asText("").isEmpty()) throw StandInServer.Reply.fail(400, "missing " + k);
		table("users").set(u.get("BundleId").asText() + "/" + u.get("UdId").asText(), u);
		return u;
	}

	private Object putPrefs(StandInServer.Call c, String user) {
		if (!table("users").has(user)) throw StandInServer.Reply.fail(404, "no push user " + user);
		JsonNode p = c.jsonBody();
		if (!p.isObject()) throw StandInServer.Reply.fail(400, "preferences must be an object");
		table("preferences").set(user, p);
		return p;
	}

	private Object prefs(String user) {
		JsonNode p = table("preferences").get(user);
		if (p == null) throw StandInServer.Reply.fail(404, "no push preferences for " + user);
		ObjectNode out = data.json().createObjectNode();
		out.put("BreakingNews", p.path("BreakingNews").asInt() != 0);
		ArrayNode cats = out.putArray("Categories");
		for (JsonNode cat : p.path("Categories"))
			cats.add(cat.asText());
		out.set("Frequency", p.get("Frequency"));
		out.put("IsUserActive", p.path("IsUserActive").asInt() != 0);
		out.set("TimeBlock", p.get("TimeBlock"));
		return out;
	}
}
