/*
 * STAND-IN: the CMS comment actions service (Comments.svc) of the local stand-in server (see
 * StandInServer), acting on the comments data document.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * <pre>
 * POST /Comments.svc/{commentId}/action   CommentParam {action, id, decrementlikes, site}   Boolean
 * </pre>
 * "report" counts a report on the comment (reports); "like" adds a like, or takes one off when
 * decrementlikes. Answers false for an unknown comment or action.
 */
class CommentsSvc implements StandInServer.Handler {
	private final Data data;

	CommentsSvc(StandInServer server) {
		this.data = server.data();
	}

	@Override
	public Object handle(StandInServer.Call c) {
		synchronized (data) {
			if (!c.is("POST", "*", "action")) return null;
			JsonNode p = c.jsonBody();
			ObjectNode comment = find(c.seg(0));
			String action = p.path("action").asText("");
			if (comment == null) return false;
			if (action.equalsIgnoreCase("report")) {
				comment.put("reports", comment.path("reports").asInt() + 1);
				return true;
			}
			if (action.equalsIgnoreCase("like")) {
				comment.put("likes", Math.max(0, comment.path("likes").asInt() + (p.path("decrementlikes").asBoolean() ? -1 : 1)));
				return true;
			}
			return false;
		}
	}

	/** The comment or reply with that id, in any article's comments. */
	private ObjectNode find(String id) {
		for (JsonNode list : data.object("comments"))
			for (JsonNode top : list) {
				if (top.path("id").asText().equalsIgnoreCase(id)) return (ObjectNode) top;
				for (JsonNode kid : top.path("childComments"))
					if (kid.path("id").asText().equalsIgnoreCase(id)) return (ObjectNode) kid;
			}
		return null;
	}
}
